/*
 * Pairs a name with a schema node. ObjectSchemaNode keeps these as definitions and as schema
 * dependencies, comparing the name with property names. The one-argument constructor leaves the
 * node null until setSchemaNode is called.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

public class SchemaDefinition {

    private String myName;
    private SchemaNodeBase mySchemaNode;


    public SchemaDefinition(String name, SchemaNodeBase schemaNode) {
        this.myName = name;
        this.mySchemaNode = schemaNode;
    }

    public SchemaDefinition(String name) {
        this(name, null);
    }

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        this.myName = name;
    }

    public SchemaNodeBase getSchemaNode() {
        return mySchemaNode;
    }

    public void setSchemaNode(SchemaNodeBase schemaNode) {
        this.mySchemaNode = schemaNode;
    }

    @Override
    public String toString() {
        return myName;
    }
}
