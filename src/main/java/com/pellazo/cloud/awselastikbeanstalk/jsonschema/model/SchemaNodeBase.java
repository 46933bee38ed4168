/*
 * Defines the entry point every schema node runs. validate applies its stages in a fixed order:
 * type, then the allOf, oneOf and anyOf combinators, then enum values, then the subclass's
 * validateDetails. It stops at the first stage that reports an error. Subclasses plug in through
 * validateType, getSupportedTypeNames, getEnumValues, checkEnumValues and validateDetails. Errors
 * go into the caller's ValidationContext, while combinator branches are each validated into a
 * fresh context, and branches that stay empty are counted as matches.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.util.text.StringUtil;
import com.pellazo.cloud.awselastikbeanstalk.EBBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SchemaNodeBase {

    /**
     * Separator used to list the supported type names in the type error.
     */
    protected static final String DELIMITER = ", ";

    private String mySchema;
    private String myTitle;
    private String myDescription;
    /**
     * The owning property, set only through setParent, which also links the property back to this
     * node.
     */
    private SchemaProperty myParent;

    /**
     * Subschemas the value must match all of, exactly one of, or at least one of.
     */
    private final List<SchemaNodeBase> myAllOf = new ArrayList<SchemaNodeBase>();
    private final List<SchemaNodeBase> myOneOf = new ArrayList<SchemaNodeBase>();
    private final List<SchemaNodeBase> myAnyOf = new ArrayList<SchemaNodeBase>();


    public SchemaNodeBase() { }

    /**
     * Links both ways: after construction, the parent property's schema node is this node.
     */
    public SchemaNodeBase(SchemaProperty parent) {
        setParent(parent);
    }

    public SchemaProperty getParent() {
        return myParent;
    }

    /**
     * Also calls parent.setSchemaNode(this), so after this call the property and the node point to
     * each other.
     */
    public SchemaNodeBase setParent(SchemaProperty parent) {
        this.myParent = parent;
        parent.setSchemaNode(this);
        return this;
    }

    public String getSchema() {
        return mySchema;
    }

    public SchemaNodeBase setSchema(String schema) {
        this.mySchema = schema;
        return this;
    }

    public String getTitle() {
        return myTitle;
    }

    public SchemaNodeBase setTitle(String title) {
        this.myTitle = title;
        return this;
    }

    public String getDescription() {
        return myDescription;
    }

    public SchemaNodeBase setDescription(String description) {
        this.myDescription = description;
        return this;
    }

    public void addAllOfNode(SchemaNodeBase schemaNode) {
        myAllOf.add(schemaNode);
    }

    public void addOneOfNode(SchemaNodeBase schemaNode) {
        myOneOf.add(schemaNode);
    }

    public void addAnyOfNode(SchemaNodeBase schemaNode) {
        myAnyOf.add(schemaNode);
    }

    public void validate(@Nullable String propertyName, JsonValue propertyValue, ValidationContext context) {
        // A null value is skipped without adding any error.
        if (propertyValue == null) {
            // missing value
            return;
        }
        // The enum check compares the unquoted text, so the JSON string "abc" is compared as abc.
        String propertyValueText = StringUtil.stripQuotesAroundValue(propertyValue.getText());

        // validate node type
        if (!validateType(propertyValue)) {
            // No later stage runs after a type error, so validateDetails always sees a value of
            // the expected type.
            context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.node.type", propertyName, StringUtil.stripQuotesAroundValue(propertyValue.getText()), StringUtil.join(getSupportedTypeNames(), DELIMITER)));
            return;
        }
        // allOf / oneOf / anyOf
        if (!myAllOf.isEmpty()) {
            int allOfCount = myAllOf.size();
            // Example: with 3 allOf nodes and 2 matches, the error reports 3 and 2, and validation
            // stops.
            int matchedCount = countMatchedNodes(myAllOf, propertyValue);
            if (matchedCount != allOfCount) {
                context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.all.of", allOfCount, matchedCount));
                return;
            }
        }
        if (!myOneOf.isEmpty()) {
            int matchedCount = countMatchedNodes(myOneOf, propertyValue);
            // Both zero matches and several matches fail. For example, if two branches match, 2 is
            // reported.
            if (matchedCount != 1) {
                context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.one.of", myOneOf.size(), matchedCount));
                return;
            }
        }
        if (!myAnyOf.isEmpty()) {
            int matchedCount = countMatchedNodes(myAnyOf, propertyValue);
            // Only the case where no branch matches fails.
            if (matchedCount == 0) {
                context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.any.of", myAnyOf.size()));
                return;
            }
        }

        // enum values
        if (!checkEnumValues(propertyValueText)) {
            context.addValidationError(propertyValue, EBBundle.getText("json.schema.inspections.error.enum", propertyName, propertyValueText, getEnumValues()));
            return;
        }

        // check node details (min/max, length, pattern, etc.)
        validateDetails(propertyName, propertyValue, context);
    }

    /**
     * By default every value passes the enum check; subclasses narrow it.
     */
    protected boolean checkEnumValues(String propertyText) {
        return true;
    }

    /**
     * Each branch gets its own context, so its errors never reach the caller. A branch counts as
     * matched only if it adds no errors. Branches are validated with a null property name.
     */
    private static int countMatchedNodes(Collection<SchemaNodeBase> schemaNodes, JsonValue documentNode) {
        int matchedCount = 0;
        for (SchemaNodeBase schemaNode : schemaNodes) {
            // check whether schema node matches the documentNode without adding validation errors
            ValidationContext context = new ValidationContext();
            schemaNode.validate(null, documentNode, context);
            if (context.isEmpty()) {
                // don't break - we want to init property values for all nodes in schema tree
                matchedCount += 1;
            }
        }
        return matchedCount;
    }

    protected abstract boolean validateType(JsonValue value);

    protected abstract Set<String> getSupportedTypeNames();

    protected abstract List<?> getEnumValues();

    /**
     * Does nothing by default, for nodes that need no checks beyond type, combinators and enum.
     */
    protected void validateDetails(String propertyName, @NotNull JsonValue propertyValue, ValidationContext context) {}
}
