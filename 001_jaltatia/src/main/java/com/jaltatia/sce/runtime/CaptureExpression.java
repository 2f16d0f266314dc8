/*
 * Holds a variable name and an expression to capture into it, and hands itself to an output
 * generator, which reads these values back through the getters when it writes the capture element.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * This class contains methods used to generate capture-exp.
 */

public class CaptureExpression implements IGenerator {

    String variableName;

    String expression;

    /**
     * Stays false unless the three-argument constructor sets it; no setter changes it afterwards.
     */
    boolean getJsonStr = false;

    public CaptureExpression(String variableName, String expression) {
        this.variableName = variableName;
        this.expression = expression;
    }

    /**
     * Creates a capture expression that also records whether the JSON string
     * form is requested.
     */
    public CaptureExpression(String variableName, String expression,
            boolean getJsonStr) {
        this.variableName = variableName;
        this.expression = expression;
        this.getJsonStr = getJsonStr;
    }

    @Override
    public void generate(IOutputGenerator generator) {
        // Begin and end are called back to back, with no nested content generated between them.
        generator.captureExpressionBegin(this);
        generator.captureExpressionEnd(this);
    }

    public String getExpression() {
        return this.expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public VariableName getVariableName() {
        return new VariableName(variableName);
    }

    public String getSubmitName() {
        VariableName varName = getVariableName();
        String name = varName.getVarName();
        // With variable order and field total the result is order___total; without a field name it
        // is just order.
        if (varName.getFieldName() != null)
            name += "___" + varName.getFieldName();

        return name;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public boolean isGetJsonStr() {
        return this.getJsonStr;
    }
}
