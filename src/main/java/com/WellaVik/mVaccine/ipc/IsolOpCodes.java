package com.WellaVik.mVaccine.ipc;

public final class IsolOpCodes
{
  public static int codeA;
  public static int codeBase;
  public static int codeC;
  public static int codeI;
  public static int codeL;
  public static int codeLowerD;
  public static int codeLowerF;
  public static int codeLowerI;
  public static int codeLowerJ;
  public static int codeLowerK;
  public static int codeLowerL;
  public static int codeM;
  
  private IsolOpCodes() {}
}
