/*
 * Defines the binder interface of CompaignService with two calls, isCompaignOpend and setDebug. A
 * Stub unpacks incoming transactions and a Proxy packs calls made through a remote binder. Both
 * sides must agree on DESCRIPTOR, on transaction codes 1 and 2, and on the parcel layout. Each
 * request carries the interface token, then a long id or an int 1/0 flag. Each reply carries the
 * exception header, plus an int 1/0 result for isCompaignOpend.
 */
package com.meizu.compaign.service;

public interface ICompaignService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.meizu.compaign.service.ICompaignService
    {
        private static final java.lang.String DESCRIPTOR = "com.meizu.compaign.service.ICompaignService";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A local object is returned as is, so in-process calls skip
         * parceling. Anything else is wrapped in a Proxy.
         */
        public static com.meizu.compaign.service.ICompaignService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.meizu.compaign.service.ICompaignService))) {
                return ((com.meizu.compaign.service.ICompaignService)iin);
            }
            return new com.meizu.compaign.service.ICompaignService.Stub.Proxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * Client and service must use the same codes. Renumbering them sends calls to the wrong
         * method.
         */
        static final int TRANSACTION_isCompaignOpend = 1;
        static final int TRANSACTION_setDebug = 2;

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code){
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isCompaignOpend:{
                    // Throws if the caller's token is not DESCRIPTOR, so parcels meant for another
                    // interface are rejected.
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    boolean _result = this.isCompaignOpend(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setDebug:{
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any nonzero int reads as true, matching the 1/0 the Proxy writes.
                    _arg0 = (0!=data.readInt());
                    this.setDebug(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.meizu.compaign.service.ICompaignService
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override public boolean isCompaignOpend(long id) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    mRemote.transact(Stub.TRANSACTION_isCompaignOpend, _data, _reply, 0);
                    // Rethrows an exception the service wrote before the result is read. A
                    // successful reply holds only the no-exception header and the int.
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void setDebug(boolean isDebug) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isDebug)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setDebug, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public boolean isCompaignOpend(long id) throws android.os.RemoteException;
    public void setDebug(boolean isDebug) throws android.os.RemoteException;
}
