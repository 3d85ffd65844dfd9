package com.dalronia.carrytreasure.chooseLocalImg;

/**
 * One local picture in the picker grid: its file path and whether it is ticked.
 */
public class ImageModel {
    private String path;
    private boolean isChecked;

    public ImageModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
