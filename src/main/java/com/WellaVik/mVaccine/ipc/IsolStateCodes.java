package com.WellaVik.mVaccine.ipc;

public final class IsolStateCodes
{
  public static int codeBase;
  public static int codeC;
  public static int codeL;
  public static int codeLowerD;
  public static int codeLowerF;
  public static int codeLowerI;
  public static int codeM;
  
  private IsolStateCodes() {}
}
