/*
 * Mouse adapter that keeps the license panel it is given and overrides no handlers.
 */
package unnamed;

import java.awt.event.MouseAdapter;

public class LicenseMouseListener extends MouseAdapter {
  private LicensePanel licensePanel;
  public LicenseMouseListener(LicensePanel adaptee) {
    this.licensePanel = adaptee;
  }

}
