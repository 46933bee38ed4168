/*
 * Parses a JSON value's text into a comparable number through the subclass's getValue, then checks
 * it against an enum list and a minimum/maximum range. SchemaNodeBase.validate calls
 * checkEnumValues first and calls validateDetails only if that passes. Both methods call getValue
 * and treat a NumberFormatException as "not a number" rather than letting it escape. The bounds
 * start as the values the subclass constructor passes, and chained setters can change them. The
 * exclusive flags start false, so both bounds are inclusive unless changed.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.util.text.StringUtil;
import com.pellazo.cloud.awselastikbeanstalk.EBBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class NumericSchemaNode<T extends Number & Comparable<T>> extends com.pellazo.cloud.awselastikbeanstalk.jsonschema.model.SingleTypeSchemaNode<T> {

    private T myMinimum;
    private T myMaximum;
    private boolean myExclusiveMinimum = false;
    private boolean myExclusiveMaximum = false;

    /**
     * Subclasses must supply both default bounds, because validateDetails compares every value
     * against both of them.
     */
    protected NumericSchemaNode(T defaultMinimum, T defaultMaximum) {
        myMinimum = defaultMinimum;
        myMaximum = defaultMaximum;
    }

    public T getMinimum() {
        return myMinimum;
    }

    public NumericSchemaNode setMinimum(T minimum) {
        this.myMinimum = minimum;
        return this;
    }

    public T getMaximum() {
        return myMaximum;
    }

    public NumericSchemaNode setMaximum(T maximum) {
        this.myMaximum = maximum;
        return this;
    }

    public boolean isExclusiveMinimum() {
        return myExclusiveMinimum;
    }

    public NumericSchemaNode setExclusiveMinimum(boolean exclusiveMinimum) {
        this.myExclusiveMinimum = exclusiveMinimum;
        return this;
    }

    public boolean isExclusiveMaximum() {
        return myExclusiveMaximum;
    }

    public NumericSchemaNode setExclusiveMaximum(boolean exclusiveMaximum) {
        this.myExclusiveMaximum = exclusiveMaximum;
        return this;
    }

    @Override
    protected boolean checkEnumValues(String propertyText) {
        List<T> enumValues = getEnumValues();
        try {
            // An empty enum list short-circuits and accepts any text without parsing it. Text that
            // fails to parse makes the enum check fail instead of throwing.
            return enumValues.isEmpty() || enumValues.contains(getValue(propertyText));
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    protected void validateDetails(String propertyName, @NotNull JsonValue propertyValue, ValidationContext context) {
        T value;
        try {
            // Quotes are stripped before parsing, so a JSON string such as "5" is parsed as the
            // number 5 here.
            value = getValue(StringUtil.stripQuotesAroundValue(propertyValue.getText()));
        } catch (NumberFormatException ex) {
            // not a number value - nothing to compare
            return;
        }

        int resMin = value.compareTo(myMinimum);
        // && binds tighter than ||, so this fails when the value is below the minimum, or equal to
        // it while the minimum is exclusive. For example, with minimum 0 exclusive, 0 gives resMin
        // 0 and is reported, while 1 passes.
        if (resMin == 0 && isExclusiveMinimum() || resMin < 0) {
            context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.numeric.minimum", propertyName, value, myMinimum));
        }

        int resMax = value.compareTo(myMaximum);
        // This mirrors the minimum check. For example, with maximum 10 inclusive, 10 passes and 11
        // gives resMax 1 and is reported.
        if (resMax == 0 && isExclusiveMaximum() || resMax > 0) {
            context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.numeric.maximum", propertyName, value, myMaximum));
        }
    }

    /**
     * Must throw NumberFormatException for unparsable text, because both callers rely on catching
     * it.
     */
    protected abstract T getValue(String value) throws NumberFormatException;
}
