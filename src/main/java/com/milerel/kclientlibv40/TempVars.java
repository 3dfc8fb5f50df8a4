package com.milerel.kclientlibv40;

/** Evaluation context passed to the form's expression evaluator. */
public class TempVars {
    public ErrorState errorState;
    public IntRef recordCount;
    public IntRef popup;
    public String subProjectPrefix;
    public Object variaveisProject;
    public Object variaveisStringProject;
}
