/*
 * Builds, once and in code, a fixed JSON Schema (draft-04) tree for a configuration document whose
 * top-level keys are packages, sources, files, users, groups, commands, container_commands,
 * services and option_settings, and hands the same root to every caller. The constructor works
 * top-down: it creates a SchemaProperty, registers it on the parent with addProperty, then builds
 * the child node and gives it that property, through the node constructor or through setParent.
 * Open-ended maps of user-chosen names are modelled with setAdditionalProperty, and closed objects
 * with setAdditionalProperties(false). The tree is not changed after construction.
 */
package com.pellazo.cloud.awselastikbeanstalk.ebextensions;

import com.pellazo.cloud.awselastikbeanstalk.jsonschema.JsonSchemaModel;
import com.pellazo.cloud.awselastikbeanstalk.jsonschema.model.ArraySchemaNode;
import com.pellazo.cloud.awselastikbeanstalk.jsonschema.model.BooleanSchemaNode;
import com.pellazo.cloud.awselastikbeanstalk.jsonschema.model.MultitypeSchemaNode;
import com.pellazo.cloud.awselastikbeanstalk.jsonschema.model.ObjectSchemaNode;
import com.pellazo.cloud.awselastikbeanstalk.jsonschema.model.SchemaProperty;
import com.pellazo.cloud.awselastikbeanstalk.jsonschema.model.StringSchemaNode;

/**
 * Serves a hand-built schema through the JsonSchemaModel interface, so callers receive a complete
 * tree without parsing a schema file.
 */
public class EBConfigSchemaModelMockup implements JsonSchemaModel {

    /**
     * Root of the whole tree. It is final and filled only in the constructor, so getRootNodeNew
     * returns the same instance on every call.
     */
    private final ObjectSchemaNode myRootNode;

    /**
     * All building happens here. A new instance builds a new tree, and sibling instances share no
     * nodes.
     */
    public EBConfigSchemaModelMockup() {
        myRootNode = new ObjectSchemaNode();
        myRootNode.setSchema("http://json-schema.org/draft-04/schema");
        // Reused for every property below. Each child node must be tied to it before the next
        // reassignment, because the constructor or setParent takes whatever property the variable
        // holds at that moment.
        SchemaProperty schemaProperty;
        // Closes the root: only the nine top-level keys added below are declared, and any other
        // key is rejected by this setting.
        myRootNode.setAdditionalProperties(false);

        // packages
        schemaProperty = new SchemaProperty("packages");
        myRootNode.addProperty(schemaProperty);
        // The packages node is built with the property just registered on the root, which links
        // the node under the "packages" key.
        ObjectSchemaNode nodePackages = new ObjectSchemaNode(schemaProperty);
        // Limits packages to the five manager keys declared below: yum, rpm, rubygems, apt and
        // python.
        nodePackages.setAdditionalProperties(false);

        schemaProperty = new SchemaProperty("yum");
        nodePackages.addProperty(schemaProperty);
        ObjectSchemaNode nodeYum = new ObjectSchemaNode(schemaProperty);
        // Each package manager entry is a map of package names. Every name accepts either an array
        // or a string, for example "httpd": [] or "httpd": "2.4". The same two-type pattern
        // repeats for rpm, rubygems, apt and python.
        MultitypeSchemaNode nodeYumAdditional = new MultitypeSchemaNode();
        nodeYumAdditional.addTypedNode(new ArraySchemaNode());
        nodeYumAdditional.addTypedNode(new StringSchemaNode());
        // No setAdditionalProperties(false) is set on nodeYum, so any package name is allowed, and
        // its value is checked against the array-or-string node.
        nodeYum.setAdditionalProperty(nodeYumAdditional);

        schemaProperty = new SchemaProperty("rpm");
        nodePackages.addProperty(schemaProperty);
        ObjectSchemaNode nodeRpm = new ObjectSchemaNode(schemaProperty);
        MultitypeSchemaNode multitypeNodeRpmAdditional = new MultitypeSchemaNode();
        multitypeNodeRpmAdditional.addTypedNode(new ArraySchemaNode());
        multitypeNodeRpmAdditional.addTypedNode(new StringSchemaNode());
        nodeRpm.setAdditionalProperty(multitypeNodeRpmAdditional);

        schemaProperty = new SchemaProperty("rubygems");
        nodePackages.addProperty(schemaProperty);
        ObjectSchemaNode nodeRubygems = new ObjectSchemaNode(schemaProperty);
        MultitypeSchemaNode multitypeNodeRubygemsAdditional = new MultitypeSchemaNode();
        multitypeNodeRubygemsAdditional.addTypedNode(new ArraySchemaNode());
        multitypeNodeRubygemsAdditional.addTypedNode(new StringSchemaNode());
        nodeRubygems.setAdditionalProperty(multitypeNodeRubygemsAdditional);

        schemaProperty = new SchemaProperty("apt");
        nodePackages.addProperty(schemaProperty);
        ObjectSchemaNode nodeApt = new ObjectSchemaNode(schemaProperty);
        MultitypeSchemaNode multitypeNodeAptAdditional = new MultitypeSchemaNode();
        multitypeNodeAptAdditional.addTypedNode(new ArraySchemaNode());
        multitypeNodeAptAdditional.addTypedNode(new StringSchemaNode());
        nodeApt.setAdditionalProperty(multitypeNodeAptAdditional);

        schemaProperty = new SchemaProperty("python");
        nodePackages.addProperty(schemaProperty);
        ObjectSchemaNode nodePython = new ObjectSchemaNode(schemaProperty);
        MultitypeSchemaNode multitypeNodePythonAdditional = new MultitypeSchemaNode();
        multitypeNodePythonAdditional.addTypedNode(new ArraySchemaNode());
        multitypeNodePythonAdditional.addTypedNode(new StringSchemaNode());
        nodePython.setAdditionalProperty(multitypeNodePythonAdditional);


        // sources
        schemaProperty = new SchemaProperty("sources");
        myRootNode.addProperty(schemaProperty);
        ObjectSchemaNode nodeSources = new ObjectSchemaNode(schemaProperty);
        // Sources is an open map whose values must all be strings.
        nodeSources.setAdditionalProperty(new StringSchemaNode());

        // files
        schemaProperty = new SchemaProperty("files");
        myRootNode.addProperty(schemaProperty);
        ObjectSchemaNode nodeFiles = new ObjectSchemaNode(schemaProperty);
        // The chained call returns the node itself, which lets one expression both build it and
        // close it. Each file entry then accepts only the seven string keys from mode through
        // authentication.
        ObjectSchemaNode nodeFilename = new ObjectSchemaNode().setAdditionalProperties(false);
        // File paths are free-form keys, and every value is validated against nodeFilename.
        nodeFiles.setAdditionalProperty(nodeFilename);

        schemaProperty = new SchemaProperty("mode");
        (new StringSchemaNode()).setParent(schemaProperty);
        // The StringSchemaNode was tied to this property on the line above, before the property is
        // added. In option_settings the two steps run in the opposite order.
        nodeFilename.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("owner");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeFilename.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("group");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeFilename.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("source");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeFilename.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("content");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeFilename.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("encoding");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeFilename.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("authentication");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeFilename.addProperty(schemaProperty);

        // users
        schemaProperty = new SchemaProperty("users");
        myRootNode.addProperty(schemaProperty);
        ObjectSchemaNode nodeUsers = new ObjectSchemaNode(schemaProperty);
        // Each user name maps to an object closed to the keys groups, uid and homeDir.
        ObjectSchemaNode nodeUsername = new ObjectSchemaNode().setAdditionalProperties(false);
        nodeUsers.setAdditionalProperty(nodeUsername);

        // This "groups" property belongs to a user entry and is an array. It is a different
        // property from the top-level "groups" map added later, because the two have different
        // parents.
        schemaProperty = new SchemaProperty("groups");
        (new ArraySchemaNode()).setParent(schemaProperty);
        nodeUsername.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("uid");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeUsername.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("homeDir");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeUsername.addProperty(schemaProperty);

        // groups
        schemaProperty = new SchemaProperty("groups");
        myRootNode.addProperty(schemaProperty);
        ObjectSchemaNode nodeGroups = new ObjectSchemaNode(schemaProperty);
        // Group entries are closed objects whose only declared key is gid.
        ObjectSchemaNode nodeGroupName = new ObjectSchemaNode().setAdditionalProperties(false);
        nodeGroups.setAdditionalProperty(nodeGroupName);

        schemaProperty = new SchemaProperty("gid");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeGroupName.addProperty(schemaProperty);

        // commands
        schemaProperty = new SchemaProperty("commands");
        myRootNode.addProperty(schemaProperty);
        ObjectSchemaNode nodeCommands = new ObjectSchemaNode(schemaProperty);
        // addRequiredProperty also returns the node. Each command entry must therefore contain
        // "command", and any key outside the five declared below is rejected.
        ObjectSchemaNode nodeCommandName = new ObjectSchemaNode()
                .setAdditionalProperties(false)
                .addRequiredProperty("command");
        nodeCommands.setAdditionalProperty(nodeCommandName);

        schemaProperty = new SchemaProperty("command");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeCommandName.addProperty(schemaProperty);

        // An env value is any object. Its ObjectSchemaNode has no properties declared and no
        // additional-property limit set here.
        schemaProperty = new SchemaProperty("env");
        (new ObjectSchemaNode()).setParent(schemaProperty);
        nodeCommandName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("cwd");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeCommandName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("test");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeCommandName.addProperty(schemaProperty);

        // ignoreErrors takes a boolean, unlike the string-typed keys around it.
        schemaProperty = new SchemaProperty("ignoreErrors");
        (new BooleanSchemaNode()).setParent(schemaProperty);
        nodeCommandName.addProperty(schemaProperty);


        // container commands
        schemaProperty = new SchemaProperty("container_commands");
        myRootNode.addProperty(schemaProperty);
        ObjectSchemaNode nodeContainerCommands = new ObjectSchemaNode(schemaProperty);
        // Container command entries repeat the commands layout, including the required "command",
        // but are built from separate node instances, so changing one does not affect the other.
        ObjectSchemaNode nodeContainerCommandName = new ObjectSchemaNode()
                .setAdditionalProperties(false)
                .addRequiredProperty("command");
        nodeContainerCommands.setAdditionalProperty(nodeContainerCommandName);

        schemaProperty = new SchemaProperty("command");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeContainerCommandName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("env");
        (new ObjectSchemaNode()).setParent(schemaProperty);
        nodeContainerCommandName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("cwd");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeContainerCommandName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("test");
        (new StringSchemaNode()).setParent(schemaProperty);
        nodeContainerCommandName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("ignoreErrors");
        (new BooleanSchemaNode()).setParent(schemaProperty);
        nodeContainerCommandName.addProperty(schemaProperty);

        // leader_only appears only on container command entries, not on plain command entries.
        schemaProperty = new SchemaProperty("leader_only");
        (new BooleanSchemaNode()).setParent(schemaProperty);
        nodeContainerCommandName.addProperty(schemaProperty);


        // services
        schemaProperty = new SchemaProperty("services");
        myRootNode.addProperty(schemaProperty);
        // Services is closed, and sysvinit is its only declared key.
        ObjectSchemaNode nodeServices = new ObjectSchemaNode(schemaProperty)
                .setAdditionalProperties(false);

        // sysvinit
        schemaProperty = new SchemaProperty("sysvinit");
        nodeServices.addProperty(schemaProperty);
        ObjectSchemaNode nodeSysvinit = new ObjectSchemaNode(schemaProperty);
        // Each service name maps to an object closed to the six keys declared below.
        ObjectSchemaNode nodeServiceName = new ObjectSchemaNode().setAdditionalProperties(false);
        nodeSysvinit.setAdditionalProperty(nodeServiceName);

        schemaProperty = new SchemaProperty("enabled");
        (new BooleanSchemaNode()).setParent(schemaProperty);
        nodeServiceName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("ensureRunning");
        (new BooleanSchemaNode()).setParent(schemaProperty);
        nodeServiceName.addProperty(schemaProperty);

        // This nested "packages" property is an unconstrained object. It does not reuse the
        // top-level nodePackages definition.
        schemaProperty = new SchemaProperty("packages");
        (new ObjectSchemaNode()).setParent(schemaProperty);
        nodeServiceName.addProperty(schemaProperty);

        schemaProperty = new SchemaProperty("files");
        nodeServiceName.addProperty(schemaProperty);
        // The files, sources and commands values under a service accept either an array or a
        // string. The MultitypeSchemaNode is built directly with the property, just as
        // ObjectSchemaNode is elsewhere.
        MultitypeSchemaNode subnodeFiles = new MultitypeSchemaNode(schemaProperty);
        subnodeFiles.addTypedNode(new ArraySchemaNode());
        subnodeFiles.addTypedNode(new StringSchemaNode());

        schemaProperty = new SchemaProperty("sources");
        nodeServiceName.addProperty(schemaProperty);
        MultitypeSchemaNode subnodeSources = new MultitypeSchemaNode(schemaProperty);
        subnodeSources.addTypedNode(new ArraySchemaNode());
        subnodeSources.addTypedNode(new StringSchemaNode());

        schemaProperty = new SchemaProperty("commands");
        nodeServiceName.addProperty(schemaProperty);
        MultitypeSchemaNode subnodeCommands = new MultitypeSchemaNode(schemaProperty);
        subnodeCommands.addTypedNode(new ArraySchemaNode());
        subnodeCommands.addTypedNode(new StringSchemaNode());


        // option settings
        schemaProperty = new SchemaProperty("option_settings");
        myRootNode.addProperty(schemaProperty);
        // option_settings is the only top-level key whose value is an array rather than an object.
        ArraySchemaNode nodeOptionSettings = new ArraySchemaNode(schemaProperty);
        ObjectSchemaNode optionArrayItem = new ObjectSchemaNode().setAdditionalProperties(false);
        // Every array element is checked against one closed item object that accepts only
        // namespace, option_name and value, all as strings.
        nodeOptionSettings.addItem(optionArrayItem);

        schemaProperty = new SchemaProperty("namespace");
        // Here the property is added to the item before its StringSchemaNode is tied to it, the
        // opposite order from the files and users sections.
        optionArrayItem.addProperty(schemaProperty);
        (new StringSchemaNode()).setParent(schemaProperty);

        schemaProperty = new SchemaProperty("option_name");
        optionArrayItem.addProperty(schemaProperty);
        (new StringSchemaNode()).setParent(schemaProperty);

        schemaProperty = new SchemaProperty("value");
        optionArrayItem.addProperty(schemaProperty);
        (new StringSchemaNode()).setParent(schemaProperty);

    }
    /**
     * Returns the tree built in the constructor without copying it, so any change a caller makes
     * to the returned node is visible to every later caller.
     */
    @Override
    public ObjectSchemaNode getRootNodeNew() {
        return myRootNode;
    }

}
