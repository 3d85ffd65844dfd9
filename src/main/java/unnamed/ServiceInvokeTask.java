/*
 * Makes one call into a bound remote service. It waits until the manager holds a binder, registers
 * the optional listener under the action, then sends the intent and the manager's service binder
 * in one binder transaction. A DeadObjectException means the remote process has died and is
 * reported by posting a message to the manager's handler. Any other throwable ends the run without
 * further action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServiceInvokeTask implements Runnable {

    public ServiceInvokeTask(ServiceManager manager, ConnectionListener listener, String action, Intent intent, Context context) {
        this.manager = manager;
        this.listener = listener;
        this.action = action;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // The binder is checked again under the lock before waiting, so a binder set between
            // the two checks is not missed. Something must notify this same lock once the binder
            // is set, or this thread stays blocked.
            if (ServiceManager.getBinder(manager) == null) {
                synchronized (ServiceManager.getLock(manager)) {
                    if (ServiceManager.getBinder(manager) == null)
                        ServiceManager.getLock(manager).wait();
                }
            }
            if (listener != null) {
                // Locking on the ServiceManager class makes creating each action's list atomic
                // across tasks. The copy-on-write list lets readers iterate while listeners are
                // added, and the contains check adds each listener only once.
                synchronized (ServiceManager.class) {
                    if (!ServiceManager.getListenerMap(manager).containsKey(action)) {
                        ServiceManager.getListenerMap(manager).put(action, new CopyOnWriteArrayList<ConnectionListener>());
                    }
                    List list = (List) ServiceManager.getListenerMap(manager).get(action);
                    if (!list.contains(listener)) {
                        list.add(listener);
                    }
                }
            }
            RemoteBinder mRemote = ServiceManager.getBinder(manager);
            Intent intent = this.intent;
            IInterface service = ServiceManager.getService(manager);
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.getui.vendor.push.core.IAIDLInvoke");
                // The 1 marks a non-null Intent, following the AIDL parcel layout that the
                // receiving side reads before unmarshalling it.
                _data.writeInt(1);
                intent.writeToParcel(_data, 0);
                _data.writeStrongBinder(service != null ? service.asBinder() : null);
                // Flags 0 make this a blocking two-way call. readException rethrows any exception
                // the remote side wrote into the reply.
                mRemote.binder.transact(1, _data, _reply, 0);
                _reply.readException();
            } finally {
                // Both parcels go back to the pool even when the transaction throws.
                _reply.recycle();
                _data.recycle();
            }

        } catch (Throwable e) {

            if (e instanceof DeadObjectException) {
                // The message has what 2, arg1 and arg2 0, and the context as obj.
                Message.obtain(ServiceManager.getHandlerHolder(manager).handler, 2, 0, 0, context).sendToTarget();
            }
        }

    }

    public final ServiceManager manager;
    public final ConnectionListener listener;
    public final String action;
    public final Intent intent;
    public final Context context;
}
