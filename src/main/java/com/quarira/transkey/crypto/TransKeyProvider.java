/*
 * Defines a JCA security provider and installs it at most once. install creates the provider,
 * whose constructor fills its service table through a privileged action. It then places the
 * provider ahead of a named existing provider, or at the end of the list.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.CipherConfig;

import java.security.AccessController;
import java.security.Provider;
import java.security.Security;

public final class TransKeyProvider extends Provider
{
  private static final String tag = "";
  public static final String providerId = "";
  /**
   * Guarded by the class lock and set only after the provider is added, so a SecurityException
   * leaves it false and a later install retries.
   */
  private static boolean installed = false;

  public static void install()
  {
    synchronized (TransKeyProvider.class)
    {
      if (!installed)
      {
        try
        {
          TransKeyProvider provider = new TransKeyProvider();
          Provider[] providers = Security.getProviders();
          for (int i = 0; i < providers.length; i++)
          {
            if (providers[i].getName().equals(CipherConfig.decodeString("")))
            {
              // Security positions start at 1 while i is an array index, so a match at index 2
              // (position 3) puts the new provider at position 2, ahead of index 1 and the match.
              Security.insertProviderAt(provider, i);
              installed = true;
              return;
            }
          }
          // With no match, the provider goes in at the lowest preference.
          Security.addProvider(provider);
          installed = true;
          return;
        }
        catch (SecurityException e)
        {
          System.out.println(CipherConfig.decodeString("") + e);
          return;
        }
      }
    }
  }

  final void registerServices()
  {
    // Each put stores a decoded property name and value in the provider's table; a repeated name
    // overwrites the earlier entry.
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
    put(CipherConfig.decodeString(""), CipherConfig.decodeString(""));
  }

  public TransKeyProvider()
  {
    super("", 0.1D, "");
    // Runs registration in doPrivileged so the puts are checked against this class's own
    // permissions when a security manager is active.
    AccessController.doPrivileged(new ProviderSetupAction(this));
  }
}
