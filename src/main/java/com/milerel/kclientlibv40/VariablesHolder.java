package com.milerel.kclientlibv40;

/** Receives the project's variable store from CDadosCarregados.loadProjectVariables. */
public class VariablesHolder {
    public Object value;

    public VariablesHolder(Object value) {
        this.value = value;
    }
}
