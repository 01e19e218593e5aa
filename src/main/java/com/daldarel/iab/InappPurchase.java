/*
 * Holds in-app purchase settings in static fields that are filled once through a builder.
 * getSingleBuilder returns a builder that collects the public key, no-consume flag, SKU ids and
 * log flag, and build creates the single instance with double-checked locking, copying those
 * values into the statics. Later builds return the existing instance without copying, so the first
 * build's values stay. The getters are instance methods that read the statics, and
 * getBuilderInstance returns null until build has run.
 */
package com.daldarel.iab;

import android.content.Context;

@Deprecated
public class InappPurchase {
    /**
     * Empty until the first build copies the builder's key in.
     */
    public static String base64EncodedPublicKey = "";
    public static String noConsumeFlag;


    public static boolean log;
    public static String[] SKU_IDs;

    public String[] getSKU_IDs() {
        return SKU_IDs;
    }

    public String getBase64EncodedPublicKey() {
        return base64EncodedPublicKey;
    }

    public String getNoConsumeFlag() {
        return noConsumeFlag;
    }

    public boolean getLog() {
        return log;
    }


    public static SingletonBuilder getSingleBuilder(Context context) {
        return new SingletonBuilder(context);
    }

    /**
     * Returns null before any build call.
     */
    public static InappPurchase getBuilderInstance() {
        return instance;
    }

    /**
     * Volatile so the reference written inside the lock is seen by threads that read it outside
     * the lock.
     */
    private static volatile InappPurchase instance;

    private InappPurchase(SingletonBuilder singletonBuilder) {
        base64EncodedPublicKey = singletonBuilder.base64EncodedPublicKey;
        log = singletonBuilder.log;
        noConsumeFlag = singletonBuilder.noConsumeFlag;
        SKU_IDs = singletonBuilder.SKU_IDs;
    }

    public static class SingletonBuilder {
        private String base64EncodedPublicKey;
        private String noConsumeFlag;
        private String[] SKU_IDs;
        private boolean log;
        private Context context;


        private SingletonBuilder(Context context) {
            // Keeps the application context of the given one, so the builder does not hold on to
            // an Activity.
            this.context = context.getApplicationContext();
        }

        public SingletonBuilder setSKU_IDS(String[] ids) {
            this.SKU_IDs = ids;
            return this;
        }


        public SingletonBuilder setbase64EncodedPublicKey(String key) {
            this.base64EncodedPublicKey = key;
            return this;
        }



        public SingletonBuilder setNoConsumeFlags(String flags) {
            this.noConsumeFlag = flags;
            return this;
        }


        public SingletonBuilder log(boolean flag) {

            this.log = flag;
            return this;
        }


        /** Creates the single instance on first call; later calls return it unchanged. */
        public InappPurchase build() {
            if (instance == null) {
                synchronized (InappPurchase.class) {
                    // Checked again under the lock so that two threads which both passed the outer
                    // check create only one instance.
                    if (instance == null) {
                        instance = new InappPurchase(this);
                    }
                }

            }
            return instance;
        }

    }


}
