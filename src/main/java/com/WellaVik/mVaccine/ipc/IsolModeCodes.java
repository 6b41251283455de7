package com.WellaVik.mVaccine.ipc;

public final class IsolModeCodes
{
  public static int codeBase;
  public static int codeC;
  
  private IsolModeCodes() {}
}
