package com.dalronia.carrytreasure.view.topscorllview.viewpager;

/** The recycling page adapter of the author and VIP pagers (see the viewpager package one). */
public abstract class RecyclingPagerAdapter extends com.dalronia.carrytreasure.viewpager.RecyclingPagerAdapter {
}
