/*
 * Checks JSON strings. The type check accepts only quoted string literals, and the enum check
 * compares the unquoted text. validateDetails then checks the maximum length, the minimum length
 * and an optional whole-text regex. Chained setters configure the bounds and the pattern before
 * validation.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.util.text.StringUtil;
import com.pellazo.cloud.awselastikbeanstalk.EBBundle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class StringSchemaNode extends SingleTypeSchemaNode<String> {

    private static final Set<String> TYPE_NAME = Collections.singleton("string");

    /**
     * Null means no pattern check.
     */
    private Pattern myStringPattern = null;
    private int myMinLength = 0;
    /**
     * With these defaults any length passes.
     */
    private int myMaxLength = Integer.MAX_VALUE;


    public StringSchemaNode() {
        super();
    }

    public StringSchemaNode(SchemaProperty parent) {
        super(parent);
    }

    public StringSchemaNode setStringPattern(Pattern stringPattern) {
        this.myStringPattern = stringPattern;
        return this;
    }

    public StringSchemaNode setMinLength(int minLength) {
        this.myMinLength = minLength;
        return this;
    }

    public StringSchemaNode setMaxLength(int maxLength) {
        this.myMaxLength = maxLength;
        return this;
    }

    @Override
    protected boolean checkEnumValues(String propertyText) {
        List<String> enumValues = getEnumValues();
        // Exact, case-sensitive match against the unquoted text; an empty enum list accepts every
        // string.
        return enumValues.isEmpty() || enumValues.contains(propertyText);
    }

    @Override
    protected boolean validateType(JsonValue value) {
        // Requires a string literal that is also quoted, so other JSON values fail the type stage.
        return value instanceof JsonStringLiteral && ((JsonStringLiteral) value).isQuotedString();
    }

    @Override
    protected void validateDetails(String propertyName, @NotNull JsonValue propertyValue, ValidationContext context) {
        // The length counts the characters between the quotes as written, with escape sequences
        // included as they appear in the text.
        String propertyValueText = StringUtil.stripQuotesAroundValue(propertyValue.getText());
        int valueLength = propertyValueText.length();
        // Only the first failing rule is reported, in the order maximum, minimum, pattern. For
        // example, with maximum 3, "abcd" gets only the length error, even if it also breaks the
        // pattern.
        if (valueLength > myMaxLength) {
            context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.string.max.length", propertyName, propertyValueText, valueLength, myMaxLength));
        } else if (valueLength < myMinLength) {
            context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.string.min.length", propertyName, propertyValueText, valueLength, myMinLength));
        } else if (myStringPattern != null && !myStringPattern.matcher(propertyValueText).matches()) {
            context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.string.pattern", propertyName, propertyValueText, myStringPattern));
        }
    }

    @Override
    protected Set<String> getSupportedTypeNames() {
        return TYPE_NAME;
    }
}
