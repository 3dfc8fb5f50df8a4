package com.milerel.kclientlibv40;

/** Error details of an expression evaluation (see TempVars). */
public class ErrorState {
    public int level;
    public int code;
    public String message = "";
    public String details = "";
}
