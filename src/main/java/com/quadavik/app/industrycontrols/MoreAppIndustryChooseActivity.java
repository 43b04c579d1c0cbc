package com.quadavik.app.industrycontrols;

/** The industry chooser of the other apps: industries only. */
public class MoreAppIndustryChooseActivity extends IndustryChooseNewActivity {
}
