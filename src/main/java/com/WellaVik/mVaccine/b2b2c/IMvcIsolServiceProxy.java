/*
 * Client-side Binder proxy that forwards one boolean query to a remote service through the wrapped
 * IBinder. Each call writes the interface token into a pooled Parcel, sends the transaction and
 * turns the reply's int into a boolean. If the remote side does not handle the transaction and the
 * Stub has a default implementation registered, the call is handed to that implementation instead.
 */
package com.WellaVik.mVaccine.b2b2c;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IMvcIsolServiceProxy
        implements IMvcIsolService
{
     private IBinder	remote;

     public static IMvcIsolService	instance;

     IMvcIsolServiceProxy(IBinder paramIMvcIsolService)
    {
        this.remote = paramIMvcIsolService;
    }

     @Override
     public IBinder asBinder()
    {
        return this.remote;
    }

     /**
      * Returns the same descriptor string that each call writes as its interface token.
      */
     public String getInterfaceDescriptor()
    {
        return "com.WellaVik.mVaccine.b2b2c.IMvcIsolService";
    }

    @Override
    public boolean isMagiskPresent()
            throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result = false;
        try
        {
            _data.writeInterfaceToken("com.WellaVik.mVaccine.b2b2c.IMvcIsolService");
            // Binder's transact returns false when the remote side does not handle the code; only
            // then, and only if a default implementation exists, is the call delegated.
            if ((!this.remote.transact(1, _data, _reply, 0)) && (IMvcIsolService.Stub.getDefaultImpl() != null))
            {
                return IMvcIsolService.Stub.getDefaultImpl().isMagiskPresent();
            }
            // Rethrows any exception the remote side wrote into the reply before the result is
            // read.
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
        }
        finally
        {
            // Runs on every path, including the early delegated return, so both pooled parcels go
            // back to the pool.
            _reply.recycle();
            _data.recycle();
        }
    }
}
