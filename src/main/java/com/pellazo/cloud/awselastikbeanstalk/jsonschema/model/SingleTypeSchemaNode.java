/*
 * Gives single-type schema nodes an enum value set. The values live in a TreeSet, so they must be
 * mutually comparable, and duplicates collapse into one.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class SingleTypeSchemaNode<T> extends SchemaNodeBase {

    private final Set<T> myEnumValues = new TreeSet<T>();

    protected SingleTypeSchemaNode() {
        super();
    }

    protected SingleTypeSchemaNode(SchemaProperty parent) {
        super(parent);
    }

    public SingleTypeSchemaNode addEnumValue(T value) {
        myEnumValues.add(value);
        return this;
    }

    @Override
    protected List<T> getEnumValues() {
        // Returns a new sorted list on each call, so callers cannot change the stored set through
        // it.
        return new ArrayList<T>(myEnumValues);
    }
}
