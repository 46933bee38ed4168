/*
 * Links a property-name rule to the schema node for that property's value. A rule either compares
 * the exact name with StringUtil.equals or looks for a regex match anywhere in the name.
 * ObjectSchemaNode calls matchName to choose the schema for each JSON property. The schema node
 * can be set later, which SchemaNodeBase.setParent does.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

import com.intellij.openapi.util.text.StringUtil;

import java.util.regex.Pattern;

public class SchemaProperty {

    private final NameEntity myNameEntity;
    private SchemaNodeBase mySchemaNode;


    public SchemaProperty(final String name, SchemaNodeBase schemaNode) {
        this.myNameEntity = new NameEntity() {
            @Override
            public boolean matchName(String propertyName) {
                // Exact, case-sensitive comparison: "Name" does not match "name".
                return StringUtil.equals(name, propertyName);
            }

            @Override
            public String getValue() {
                return name;
            }
        };
        this.mySchemaNode = schemaNode;
    }

    public SchemaProperty(String name) {
        this(name, null);
    }

    public SchemaProperty(final Pattern namePattern, SchemaNodeBase schemaNode) {
        this.myNameEntity = new NameEntity() {
            @Override
            public boolean matchName(String propertyName) {
                // Uses find, not matches, so an unanchored pattern matches a substring. For
                // example, the pattern "env" matches "myenv1".
                return namePattern.matcher(propertyName).find();
            }

            @Override
            public String getValue() {
                return namePattern.pattern();
            }
        };
        this.mySchemaNode = schemaNode;
    }

    public SchemaProperty(Pattern namePattern) {
        this(namePattern, null);
    }

    public boolean matchName(String name){
        return myNameEntity.matchName(name);
    }

    public SchemaNodeBase getSchemaNode() {
        return mySchemaNode;
    }

    public void setSchemaNode(SchemaNodeBase schemaNode) {
        this.mySchemaNode = schemaNode;
    }

    @Override
    public String toString() {
        // Returns the literal name or the pattern's source text, whichever this property was built
        // from.
        return myNameEntity.getValue();
    }

    /**
     * Has one anonymous implementation per constructor kind: exact name or pattern.
     */
    private interface NameEntity {
        boolean matchName(String propertyName);
        String getValue();
    }
}
