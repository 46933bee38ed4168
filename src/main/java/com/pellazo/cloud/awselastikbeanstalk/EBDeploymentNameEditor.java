/*
 * Deployment-name editor for Elastic Beanstalk configurations that adds an application-name check,
 * run before the inherited apply, so a rejected custom name stops applying.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.Factory;
import com.intellij.openapi.util.text.StringUtil;
import com.pellazo.cloud.imported.remote.servers.util.CloudDeploymentNameEditor;

public class EBDeploymentNameEditor extends CloudDeploymentNameEditor<EBDeploymentConfiguration> {
  public EBDeploymentNameEditor() {
    super(new Factory<EBDeploymentConfiguration>() {
      @Override
      public EBDeploymentConfiguration create() {
        return new EBDeploymentConfiguration();
      }
    }, EBBundle.getText("App.custom.checkbox"));
  }

  public void doCheckApplicationName(String applicationName) throws ConfigurationException {
    // Only a custom name is checked: it must be non-empty and contain no '/', so "my/app" fails
    // while the default name always passes.
    if (!isDefaultDeploymentName() && (StringUtil.isEmpty(applicationName) || !applicationName.matches("[^/]+"))) {
      throw new ConfigurationException(EBBundle.getText("App.check.warn.symbols"));
    }
  }

  @Override
  public void applyEditorTo(EBDeploymentConfiguration settings) throws ConfigurationException {
    doCheckApplicationName(getDeploymentName());
    super.applyEditorTo(settings);
  }
}
