/*
 * Holds a choice flag and an option string as two fields with plain accessors and no checks.
 */
package com.dalronia.carrytreasure.bean;

public class Option {
	public String choice;
	public String option;

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

}
