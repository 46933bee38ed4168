/*
 * Collects the errors of one validation pass, each pairing a PSI element to highlight with a
 * message. countMatchedNodes creates a fresh context per branch and uses isEmpty to decide whether
 * the branch matched.
 */
package com.pellazo.cloud.awselastikbeanstalk.jsonschema.model;

import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.pellazo.cloud.awselastikbeanstalk.jsonschema.JsonValidationError;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ValidationContext {

    private List<JsonValidationError> myValidationErrors = new ArrayList<JsonValidationError>();

    public void addValidationError(@NotNull final JsonElement element, @NotNull final String description) {
        // An error is anchored on the nearest JsonProperty (the element itself or an ancestor)
        // when there is one.
        JsonProperty property = element instanceof JsonProperty ? (JsonProperty) element : PsiTreeUtil.getParentOfType(element, JsonProperty.class);
        // Highlights the property's first child, or the element's own first child when no property
        // encloses it.
        final PsiElement errorElement = property != null ? property.getFirstChild() : element.getFirstChild();

        myValidationErrors.add(new JsonValidationError() {
            @Override
            public PsiElement getElement() {
                return errorElement;
            }

            @Override
            public String getDescription() {
                return description;
            }
        });
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public List<JsonValidationError> getValidationErrors() {
        return myValidationErrors;
    }

    public boolean isEmpty() {
        return myValidationErrors.isEmpty();
    }

}
