/*
 * Validates a JSON object against object rules: property-count bounds, required properties,
 * property and schema dependencies, and a schema for each property. Chained adders and setters
 * configure the node. validateDetails then walks the object's properties and hands each value to
 * the matching child node's validate, so validation recurses down the schema tree. As a side
 * effect, it stores the declared property list on the enclosing JsonProperty or JsonFile under
 * EBConfigCompletionContributor.JSON_SCHEMA_PROPERTIES, which links validation to completion.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.pellazo.cloud.awselastikbeanstalk.EBBundle;
import com.pellazo.cloud.awselastikbeanstalk.ebextensions.EBConfigCompletionContributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class ObjectSchemaNode extends SingleTypeSchemaNode<Object> {

    private static final Set<String> TYPE_NAME = Collections.singleton("object");

    /**
     * Declared properties, matched by exact name or by pattern in list order; the first match
     * decides the schema for a JSON property.
     */
    private final List<SchemaProperty> myProperties = new ArrayList<SchemaProperty>();
    private final List<SchemaDefinition> myDefinitions = new ArrayList<SchemaDefinition>();

    /**
     * A TreeSet keeps the names sorted, so the missing-properties message lists them
     * alphabetically.
     */
    private final Set<String> myRequiredProperties = new TreeSet<String>();
    /**
     * Maps a property name to the names that must also be present whenever that property appears.
     */
    private final HashMap<String, Set<String>> myPropertyDependencies = new HashMap<String, Set<String>>();
    /**
     * Schemas applied to the whole object when a property carrying the definition's name is
     * present.
     */
    private final List<SchemaDefinition> mySchemaDependencies = new ArrayList<SchemaDefinition>();

    /**
     * Schema for properties that match no declared property; null means there is no such fallback.
     */
    private SchemaNodeBase myAdditionalProperty = null;
    /**
     * When true, which is the default, properties with neither a declared nor an additional schema
     * pass silently.
     */
    private boolean myAdditionalProperties = true;

    /**
     * With these defaults the count checks pass for any object.
     */
    private int myMinProperties = 0;
    private int myMaxProperties = Integer.MAX_VALUE;


    public ObjectSchemaNode() {
        super();
    }

    public ObjectSchemaNode(SchemaProperty parent) {
        super(parent);
    }

    public List<SchemaProperty> getProperties() {
        return myProperties;
    }

    public ObjectSchemaNode addProperty(SchemaProperty property) {
        this.myProperties.add(property);
        return this;
    }

    public void setAdditionalProperty(SchemaNodeBase additionalProperty) {
        myAdditionalProperty = additionalProperty;
    }

    public void addDefinition(SchemaDefinition definition) {
        myDefinitions.add(definition);
    }

    public List<SchemaDefinition> getDefinitions() {
        return myDefinitions;
    }

    public ObjectSchemaNode addRequiredProperty(String propertyName) {
        myRequiredProperties.add(propertyName);
        return this;
    }

    public ObjectSchemaNode setAdditionalProperties(boolean additionalProperties) {
        myAdditionalProperties = additionalProperties;
        return this;
    }

    /**
     * Repeated calls for the same name merge into one set. For example, ("a", "b") followed by
     * ("a", "c") requires both b and c whenever a is present.
     */
    public ObjectSchemaNode addPropertyDependency(String propertyName, String... dependentProperties) {
        Set<String> dependent = myPropertyDependencies.get(propertyName);
        if (dependent == null) {
            dependent = new TreeSet<String>();
        }
        dependent.addAll(Arrays.asList(dependentProperties));
        myPropertyDependencies.put(propertyName, dependent);
        return this;
    }

    public ObjectSchemaNode addSchemaDependency(SchemaDefinition dependency) {
        mySchemaDependencies.add(dependency);
        return this;
    }

    public ObjectSchemaNode setMinProperties(int minProperties) {
        myMinProperties = minProperties;
        return this;
    }

    public ObjectSchemaNode setMaxProperties(int maxProperties) {
        this.myMaxProperties = maxProperties;
        return this;
    }

    @Override
    protected boolean validateType(JsonValue value) {
        // Only JSON objects pass the type check that SchemaNodeBase.validate runs before
        // validateDetails.
        return value instanceof JsonObject;
    }

    @Override
    protected void validateDetails(String propertyName, @NotNull JsonValue propertyValue, ValidationContext context) {
        if (!(propertyValue instanceof JsonObject)) {
            return;
        }
        JsonObject expressionNode = (JsonObject) propertyValue;

        // validate min/max properties
        List<JsonProperty> childProperties = expressionNode.getPropertyList();
        int propertiesCount = childProperties.size();
        // At most one count error is reported. For example, with a minimum of 2, an object with 1
        // property gets only the minimum error.
        if (propertiesCount < myMinProperties) {
            context.addValidationError(expressionNode, EBBundle.getText("json.schema.inspections.error.min.properties", propertyName, propertiesCount, myMinProperties));
        } else if (childProperties.size() > myMaxProperties) {
            context.addValidationError(expressionNode, EBBundle.getText("json.schema.inspections.error.max.properties", propertyName, propertiesCount, myMaxProperties));
        }

        // check that all required properties are set
        if (!myRequiredProperties.isEmpty()) {
            // Works on a copy so the configured set stays intact. Removing each present name
            // leaves only the missing ones: required {a, b, c} with properties {a, x} reports "b,
            // c".
            Set<String> missingProperties = new TreeSet<String>(myRequiredProperties);
            for (JsonProperty property : expressionNode.getPropertyList()) {
                missingProperties.remove(property.getName());
            }
            if (!missingProperties.isEmpty()) {
                context.addValidationError(expressionNode, EBBundle.getText("json.schema.inspections.error.required.properties.not.set", StringUtil.join(missingProperties, ", ")));
            }
        }

        // validate child properties
        List<String> childPropertyNames = ContainerUtil.map(expressionNode.getPropertyList(), new Function<JsonProperty, String>() {
            @Override
            public String fun(JsonProperty property) {
                return property.getName();
            }
        });

        // The nearest enclosing property or the file receives the list of declared properties as
        // user data.
        PsiElement parent = PsiTreeUtil.getParentOfType(expressionNode, JsonProperty.class, JsonFile.class);
        if (parent != null  && !myProperties.isEmpty()) {
            // This also runs during the trial validation of allOf, oneOf and anyOf branches in
            // countMatchedNodes, because those branches call validate as well.
            parent.putUserData(EBConfigCompletionContributor.JSON_SCHEMA_PROPERTIES, myProperties);
        }

        for (final JsonProperty childProperty : expressionNode.getPropertyList()) {
            final String childPropertyName = childProperty.getName();
            // property dependencies
            if (myPropertyDependencies.containsKey(childPropertyName)) {
                // Copies the dependency set, so subtracting the present names leaves only the
                // missing dependents.
                Set<String> missingProperties = new TreeSet<String>(myPropertyDependencies.get(childPropertyName));
                missingProperties.removeAll(childPropertyNames);
                if (!missingProperties.isEmpty()) {
                    context.addValidationError(expressionNode, EBBundle.getText("json.schema.inspections.error.property.dependency.missing", childPropertyName, StringUtil.join(missingProperties, ", ")));
                }
            }
            // schema dependencies
            SchemaDefinition schemaDependency = ContainerUtil.find(mySchemaDependencies, new Condition<SchemaDefinition>() {
                @Override
                public boolean value(SchemaDefinition definition) {
                    return definition.getName().equals(childPropertyName);
                }
            });
            if (schemaDependency != null) {
                schemaDependency.getSchemaNode().validate(propertyName, propertyValue, context);
            }

            // validate with defined properties or additional property
            SchemaProperty matchedProperty = ContainerUtil.find(myProperties, new Condition<SchemaProperty>() {
                @Override
                public boolean value(SchemaProperty property) {
                    return property.matchName(childPropertyName);
                }
            });

            // A declared match takes precedence over the additional-property schema. For example,
            // if "name" is declared, its schema is used even when an additional schema exists.
            SchemaNodeBase matchedNode = matchedProperty == null ? myAdditionalProperty : matchedProperty.getSchemaNode();
            // A matched node validates the child's value recursively. With no match, the property
            // is an error only when additional properties are disabled.
            if (matchedNode != null) {
                // validate property according to its schema
                matchedNode.validate(childPropertyName, childProperty.getValue(), context);
            } else if (!myAdditionalProperties) {
                context.addValidationError(childProperty, EBBundle.getText("json.schema.inspections.error.node.is.not.defined", childProperty.getName()));
            }
        }
    }

    @Override
    protected Set<String> getSupportedTypeNames() {
        return TYPE_NAME;
    }
}
