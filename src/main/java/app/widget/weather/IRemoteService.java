/*
 * Binder interface in the layout AIDL generates, with no methods of its own. Stub attaches itself
 * as a local binder under DESCRIPTOR, and asInterface maps a binder back to the interface. A local
 * Stub comes back as itself, and any other binder is wrapped in a Proxy that only holds it.
 */
package app.widget.weather;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The promoted package's bound service, in the shape AIDL generates; no method is called on it.
 */
public interface IRemoteService extends IInterface {

    abstract class Stub extends Binder implements IRemoteService {

        /**
         * Key under which attachInterface registers the Stub and queryLocalInterface looks it up;
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "app.widget.weather.IRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // For a Stub in this process the lookup finds the attached object, so the caller gets
            // the very instance back, as ThemeJobsTest's assertSame expects.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteService) {
                return (IRemoteService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
