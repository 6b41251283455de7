/*
 * Lets TransKeyProvider's constructor register its services inside AccessController.doPrivileged;
 * run calls registerServices and returns null.
 */
package com.quarira.transkey.crypto;

import java.security.PrivilegedAction;

class ProviderSetupAction
  implements PrivilegedAction<Void>
{
  final TransKeyProvider provider;

  ProviderSetupAction(TransKeyProvider transkeyProvider)
  {
    this.provider = transkeyProvider;
  }

  @Override
  public Void run()
  {
    this.provider.registerServices();
    return null;
  }
}
