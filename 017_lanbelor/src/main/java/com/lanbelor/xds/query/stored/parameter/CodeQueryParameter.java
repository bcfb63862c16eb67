package com.lanbelor.xds.query.stored.parameter;

import java.util.Arrays;

/**
 * A set of code schemas plus the rule (OR or AND) for combining their values. After construction,
 * combination is never null.
 */
public class CodeQueryParameter {

    private CodeSchema[] codeSchema = null;
    private String combination = null;

    public static final String OR  = "or";
    public static final String AND = "and";

    /**
     * A code parameter can contain a list of code schemas
     * and specify how the values from a given code schema shall be combined (AND or OR)
     *
     * @param codeSchema CodeSchema[] Array of the code schemas
     * @param combination String that specifies AND or OR
     */
    public CodeQueryParameter(CodeSchema[] codeSchema, String combination) {
        // Goes through setCombination so that a null combination becomes OR.
        setCodeSchema(codeSchema);
        setCombination(combination);
    }

    /**
     * sets the CodeSchemas
     *
     * @param codeSchema CodeSchema[] Array of the code schemas
     */
    public void setCodeSchema(CodeSchema[] codeSchema) {
        // Stores the caller's array itself, so later changes to that array show up in queries
        // built from this object.
        this.codeSchema = codeSchema;
    }

    /**
     * returns the CodeSchemas
     *
     * @return CodeSchema[] Array of the code schemas
     */
    public CodeSchema[] getCodeSchema() {
        return this.codeSchema;
    }

    /**
     * sets the combination of codeSchemas, defaults to OR
     *
     * @param combination String that specifies AND or OR
     */
    public void setCombination(String combination) {
        // Null defaults to OR. Any other string, including values other than "or" and "and", is
        // kept unchanged.
        if (combination == null) {
            this.combination = CodeQueryParameter.OR;
        } else {
            this.combination = combination;
        }
    }

    /**
     * return the combination of codeSchemas
     *
     * @return String that specifies AND or OR
     */
    public String getCombination() {
        return this.combination;
    }

    @Override
    public String toString() {
        return "CodeQueryParameter{" +
                "codeSchema=" + Arrays.toString(codeSchema) +
                ", combination='" + combination + '\'' +
                '}';
    }
}
