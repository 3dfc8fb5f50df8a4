package com.milerel.kclientlibv40;

/** Receives the project's string variable store from CDadosCarregados.loadProjectVariables. */
public class StringVariablesHolder {
    public Object value;

    public StringVariablesHolder(Object value) {
        this.value = value;
    }
}
