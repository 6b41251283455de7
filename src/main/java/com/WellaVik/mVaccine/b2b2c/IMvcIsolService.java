package com.WellaVik.mVaccine.b2b2c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;

public abstract interface IMvcIsolService
  extends IInterface
{
  public abstract boolean isMagiskPresent()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IMvcIsolService
  {
    private static final String DESCRIPTOR = "com.WellaVik.mVaccine.b2b2c.IMvcIsolService";
    static final int TRANSACTION_isMagiskPresent = 1;
    
    public Stub()
    {
      attachInterface(this, "com.WellaVik.mVaccine.b2b2c.IMvcIsolService");
    }
    
    public static IMvcIsolService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.WellaVik.mVaccine.b2b2c.IMvcIsolService");
      if ((localInterface != null) && ((localInterface instanceof IMvcIsolService))) {
        return (IMvcIsolService)localInterface;
      }
      return new IMvcIsolServiceProxy(binder);
    }
    
    public static IMvcIsolService getDefaultImpl()
    {
      return IMvcIsolServiceProxy.instance;
    }
    
    public static boolean setDefaultImpl(IMvcIsolService impl)
    {
      if (IMvcIsolServiceProxy.instance != null) {
        throw new IllegalStateException(CommonStrings.get((Object) ""));
      }
      if (impl != null)
      {
        IMvcIsolServiceProxy.instance = impl;
        return true;
      }
      return false;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != 1) {
        // 1598968902 is IBinder.INTERFACE_TRANSACTION
        if (code != 1598968902) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.WellaVik.mVaccine.b2b2c.IMvcIsolService");
        return true;
      }
      data.enforceInterface("com.WellaVik.mVaccine.b2b2c.IMvcIsolService");
      int magiskPresent = isMagiskPresent() ? 1 : 0;
      reply.writeNoException();
      reply.writeInt(magiskPresent);
      return true;
    }
  }
  
  public static final class Default
    implements IMvcIsolService
  {
    @Override
    public IBinder asBinder()
    {
      return null;
    }
    
    @Override
    public boolean isMagiskPresent()
      throws RemoteException
    {
      return false;
    }
  }
}
