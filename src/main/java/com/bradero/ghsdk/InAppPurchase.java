/*
 * Wraps an in-app billing helper behind one shared instance that both Java callers and the static
 * FromJNI entry points use. initialize starts the helper's setup asynchronously; a successful
 * result sets _iabInited under _mutex, and it triggers an inventory refresh if a callback pair is
 * already registered. Product lookups and purchases go through _getInventory, which answers from
 * InventoryCache when every requested id is cached and otherwise queries the helper and merges the
 * answer into the cache. Purchase and restore outcomes are reported through _eventHandler, whose
 * default forwards them to BradeRoSdkLib with the stored _callback/_callbackParam pair. _mutex
 * guards the cache, the callback pair and _iabInited, and no purchase or query works until setup
 * has succeeded.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bradero.ghsdk.vending.IabException;
import com.bradero.ghsdk.vending.IabHelper;
import com.bradero.ghsdk.vending.IabResult;
import com.bradero.ghsdk.vending.Inventory;
import com.bradero.ghsdk.vending.Purchase;
import com.bradero.ghsdk.vending.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the billing helper, the readiness flags and the product cache for one shared instance.
 */
class InAppPurchase {
    private static final String _tag = "iap";
    /**
     * Request code passed to both purchase flows; activity results reach the helper through
     * onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Called once per finished purchase flow from the callback built in _purchaseProduct, on
     * success and on failure alike.
     */
    public interface OnPurchaseFinishedListener {
        public void onPurchaseFinished(IapResult result);
    }

    /**
     * Plain result holder; token is the empty string when the flow returned no Purchase.
     */
    public static class IapResult {
        public String token;
        public boolean success;
        public int errorCode;
        public String message;

        /**
         * A null argument is ignored and leaves every field unchanged; the strings are copied by
         * reference.
         */
        void copy(IapResult r) {
            if (r != null) {
                token = r.token;
                success = r.success;
                errorCode = r.errorCode;
                message = r.message;
            }
        }
    }

    /**
     * Tracks ids known to have a purchase and ids known to have details in two sets, while
     * _inventory keeps the objects themselves. It has no locking of its own, so every call from
     * the outer class is wrapped in _mutex.
     */
    public static class InventoryCache {
        Set<String> _purchases = new HashSet<String>();
        Set<String> _details = new HashSet<String>();
        Inventory _inventory = new Inventory();

        boolean hasPurchase(String id) {
            return _purchases.contains(id);
        }

        boolean hasDetails(String id) {
            return _details.contains(id);
        }

        Purchase getPurchase(String id) {
            return _inventory.getPurchase(id);
        }

        SkuDetails getSkuDetails(String id) {
            return _inventory.getSkuDetails(id);
        }

        /**
         * Union of both id sets with duplicates removed; order follows the HashSet and is not
         * stable.
         */
        List<String> getAllSkus() {
            Set<String> skus = new HashSet<String>();

            skus.addAll(_purchases);
            skus.addAll(_details);

            return new ArrayList<String>(skus);
        }

        boolean isEmpty() {
            return _purchases.isEmpty() && _details.isEmpty();
        }

        /**
         * Empties only the id sets and leaves _inventory's objects in place, so hasPurchase and
         * hasDetails return false for every id until the next merge marks it again.
         */
        void clear() {
            _purchases.clear();
            _details.clear();
        }

        /**
         * Removes the id from both sets so _getInventory treats it as uncached, and asks the
         * Inventory to drop its purchase.
         */
        void erasePurchase(String id) {
            _purchases.remove(id);
            _details.remove(id);
            _inventory.erasePurchase(id);
        }

        /**
         * With null ids it considers every cached id plus every id the incoming inventory reports
         * as owned; otherwise only the given ids. Each id found in the incoming inventory has its
         * purchase and/or details copied and marked, and nothing is ever removed. Example: cache
         * has details for A and incoming owns B, so merge(inv, null) checks A and B; B gains a
         * purchase and A keeps its old details unless inv also has them.
         */
        void merge(Inventory inventory, Collection<String> ids) {
            Set<String> idsToUse = new HashSet<String>();

            if (ids == null) {
                idsToUse.addAll(_purchases);
                idsToUse.addAll(_details);
                idsToUse.addAll(inventory.getAllOwnedSkus());
            } else
                idsToUse.addAll(ids);

            for (String id : idsToUse) {
                if (inventory.hasPurchase(id)) {
                    _inventory.addPurchase(inventory.getPurchase(id));
                    _purchases.add(id);
                }
                if (inventory.hasDetails(id)) {
                    _inventory.addSkuDetails(inventory.getSkuDetails(id));
                    _details.add(id);
                }
            }
        }

        /**
         * Builds a fresh Inventory holding only the requested ids (null means every cached id); an
         * id with nothing cached is just absent from the result.
         */
        Inventory getInventory(Collection<String> ids) {
            Inventory inv = new Inventory();
            Set<String> idsToUse = new HashSet<String>();

            if (ids == null) {
                idsToUse.addAll(_purchases);
                idsToUse.addAll(_details);
            } else
                idsToUse.addAll(ids);

            for (String id : idsToUse) {
                if (_inventory.hasPurchase(id))
                    inv.addPurchase(_inventory.getPurchase(id));
                if (_inventory.hasDetails(id))
                    inv.addSkuDetails(_inventory.getSkuDetails(id));
            }

            return inv;
        }
    }

    /**
     * Set by every constructor call, so the most recently constructed object is the one the static
     * entry points use.
     */
    protected static InAppPurchase _instance;

    /**
     * Becomes true on the first initialize call even if setup later fails, which makes any further
     * initialize call a no-op.
     */
    private boolean _inited = false;
    /**
     * Real readiness: the success flag of the setup result, read through _isReady.
     */
    private boolean _iabInited = false;

    /**
     * Handle pair stored by _setInAppPurchaseEventHandlerFromJNI; 0 means nothing is registered,
     * and the default handler then drops every event.
     */
    private long _callback = 0;
    private long _callbackParam = 0;
    /**
     * Set after a successful purchase; read and cleared through the static FromJNI pair at the end
     * of the class.
     */
    private boolean _purchasesChanged = false;
    private boolean _anyPurchase = false;

    /**
     * Guards _callback, _callbackParam, _iabInited and _inventoryCache across the setup, query and
     * purchase callbacks.
     */
    private final Object _mutex = new Object();

    /**
     * Created in initialize unless already set; onActivityDestroy disposes it and sets it back to
     * null.
     */
    protected IabHelper _iabHelper = null;
    private InventoryCache _inventoryCache = new InventoryCache();

    /**
     * Each method copies the callback pair under _mutex, returns early when it is 0, and calls
     * BradeRoSdkLib only after releasing the lock, so the outgoing call never holds _mutex.
     */
    private Types.InAppPurchaseEventCallback _eventHandlerDefault = new Types.InAppPurchaseEventCallback() {
        @Override
        public void onPurchaseStarted(String productId, double price, String currencyCode) {
            long cba, cbp;

            synchronized (_mutex) {
                cba = _callback;
                cbp = _callbackParam;
                if (cba == 0)
                    return;
            }

            BradeRoSdkLib.InAppPurchaseOnPurchaseStarted(cba, cbp, productId, price, currencyCode);
        }

        @Override
        public void onPurchaseSucceeded(String productId, double price, String currencyCode) {
            long cba, cbp;

            synchronized (_mutex) {
                cba = _callback;
                cbp = _callbackParam;
                if (cba == 0)
                    return;
            }

            BradeRoSdkLib.InAppPurchaseOnPurchaseSucceeded(cba, cbp, productId, price, currencyCode);
        }

        @Override
        public void onPurchaseFailed(String productId, double price, String currencyCode, int errorCode) {
            long cba, cbp;

            synchronized (_mutex) {
                cba = _callback;
                cbp = _callbackParam;
                if (cba == 0)
                    return;
            }

            BradeRoSdkLib.InAppPurchaseOnPurchaseFailed(cba, cbp, productId, price, currencyCode, errorCode);
        }

        @Override
        public void onPurchaseProductRestored(String productId, double price, String currencyCode, String receipt) {
            long cba, cbp;

            synchronized (_mutex) {
                cba = _callback;
                cbp = _callbackParam;
                if (cba == 0)
                    return;
            }

            BradeRoSdkLib.InAppPurchaseOnProductRestored(cba, cbp, productId, price, currencyCode, receipt);
        }

        @Override
        public void onPurchaseRestoreCompleted() {
            long cba, cbp;

            synchronized (_mutex) {
                cba = _callback;
                cbp = _callbackParam;
                if (cba == 0)
                    return;
            }

            BradeRoSdkLib.InAppPurchaseOnRestoreCompleted(cba, cbp);
        }

        @Override
        public void onPurchaseRestoreFailed(int errorCode) {
            long cba, cbp;

            synchronized (_mutex) {
                cba = _callback;
                cbp = _callbackParam;
                if (cba == 0)
                    return;
            }

            BradeRoSdkLib.InAppPurchaseOnRestoreFailed(cba, cbp, errorCode);
        }
    };

    /**
     * Replaced by setInternalInAppPurchaseEventHandler and put back by
     * restoreInternalInAppPurchaseEventHandler.
     */
    private Types.InAppPurchaseEventCallback _eventHandler = _eventHandlerDefault;

    public InAppPurchase() {
        _instance = this;
    }

    /**
     * Creates the instance lazily when none has been constructed yet.
     */
    public static InAppPurchase instance() {
        if (_instance == null)
            _instance = new InAppPurchase();

        return _instance;
    }

    /**
     * Returns _inited, which is true after the first call whatever the setup outcome; callers must
     * check _isReady for usable billing. An IllegalStateException from startSetup is logged and
     * swallowed, and _inited stays true.
     */
    public boolean initialize(Activity a, String base64PublicKey) {
        if (!_inited) {
            _inited = true;

            if (_iabHelper == null)
                _iabHelper = new IabHelper(a, base64PublicKey);

            // Helper debug logging is switched off only when the logger level is None.
            if (Logger.getLogLevel() == Types.LogLevel.kLogLevelNone)
                _iabHelper.enableDebugLogging(false);

            try {
                _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        boolean refresh = false;

                        Logger.info(_tag, "startSetup result: " + result.getMessage());

                        synchronized (_mutex) {
                            _iabInited = result.isSuccess();
                            // Refreshes only if a callback is already registered; otherwise
                            // _setInAppPurchaseEventHandlerFromJNI starts the refresh later, once
                            // it sees _isReady.
                            refresh = _callback != 0 && _iabInited;
                        }

                        // Runs after leaving the synchronized block, so the refresh and the events
                        // it fires are not issued while this callback holds _mutex.
                        if (refresh)
                            _refreshInventory();
                    }
                });
            } catch (IllegalStateException ex) {
                Logger.error(_tag, ex);
            }
        }

        return _inited;
    }

    /**
     * Returns null on any exception, including billing that is not yet ready.
     */
    public JSONArray getProductInformation(List<String> ids) {
        try {
            return _getProductInformation(ids);
        } catch (Exception ex) {
            Logger.error(_tag, ex);
            return null;
        }
    }

    /**
     * True only means the purchase flow was started; the outcome arrives later through fCallback.
     */
    public boolean purchaseProduct(String productId, final OnPurchaseFinishedListener fCallback) {
        try {
            _purchaseProduct(productId, fCallback);
            return true;
        } catch (Exception ex) {
            Logger.error(_tag, ex);
            return false;
        }
    }

    /**
     * Consumes every owned purchase on the main looper, then drops those ids from the cache and
     * re-queries them. Does nothing before initialize has been called.
     */
    public void resetPurchases() {
        if (_inited) {
            Handler h = new Handler(Looper.getMainLooper());

            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Inventory inv = _iabHelper.queryInventory(true, null, null);
                        final List<String> ids = inv.getAllOwnedSkus();
                        final List<Purchase> purchases = new ArrayList<Purchase>();

                        // Builds the purchase list in the same order as the owned ids.
                        for (int i = 0; i < ids.size(); i++)
                            purchases.add(inv.getPurchase(ids.get(i)));

                        try {
                            _iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                                @Override
                                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                    Logger.debug(_tag, "Consume finished");

                                    // Every owned id is erased whatever the per-purchase results
                                    // say.
                                    synchronized (_mutex) {
                                        for (String id : ids)
                                            _inventoryCache.erasePurchase(id);
                                    }

                                    try {
                                        // Re-queries just the consumed ids so their details come
                                        // back into the cache; merge with ids limits the update to
                                        // them.
                                        Inventory updatedInventory = _iabHelper.queryInventory(true, ids, null);

                                        synchronized (_mutex) {
                                            _inventoryCache.merge(updatedInventory, ids);
                                        }
                                    } catch (IabException ex) {
                                        Logger.error(_tag, ex);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.error(_tag, ex);
                        }
                    } catch (Exception ex) {
                        Logger.error(_tag, ex);
                    }
                }
            });
        }
    }

    /**
     * Returns the currency code of the first cached id that has details and a non-empty code, or
     * "" when none does. Ids come from a HashSet, so if cached products use different currencies,
     * which one wins is not fixed.
     */
    public String getStoreCurrency() {
        String currency = "";

        synchronized (_mutex) {
            for (String id : _inventoryCache.getAllSkus()) {
                if (!_inventoryCache.hasDetails(id))
                    continue;

                // Non-null here because hasDetails was checked just above.
                currency = _inventoryCache.getSkuDetails(id).getPriceCurrencyCode();
                if (!"".equals(currency))
                    break;
            }

            return currency;
        }
    }

    /**
     * Returns false when no helper exists (before initialize or after onActivityDestroy);
     * otherwise returns whatever the helper reports.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return _iabHelper == null ? false : _iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing the reference also makes onActivityResult return false from now on.
     */
    public void onActivityDestroy() {
        if (_iabHelper != null) {
            _iabHelper.disposeWhenFinished();
            _iabHelper = null;
        }
    }

    protected void setInternalInAppPurchaseEventHandler(Types.InAppPurchaseEventCallback fCallback) {
        _eventHandler = fCallback;
    }

    protected void restoreInternalInAppPurchaseEventHandler() {
        _eventHandler = _eventHandlerDefault;
    }

    private boolean _isReady() {
        synchronized (_mutex) {
            return _iabInited;
        }
    }

    /**
     * Emits one JSON object per requested id in request order, duplicates included; an id with no
     * details carries only "id".
     */
    private JSONArray _getProductInformation(List<String> ids) throws Exception {
        Logger.info(_tag, "getting product info for: " + Arrays.toString(ids.toArray()));

        Inventory inventory = _getInventory(ids);

        if (inventory != null) {
            JSONArray array = new JSONArray();

            for (int i = 0; i < ids.size(); ++i) {
                JSONObject jObj = new JSONObject();
                SkuDetails sd = inventory.getSkuDetails(ids.get(i));

                jObj.put("id", ids.get(i));

                if (sd != null) {
                    jObj.put("title", sd.getTitle());
                    jObj.put("description", sd.getDescription());
                    jObj.put("localizedPrice", sd.getPrice());
                    // Converts micros to currency units, for example 990000 micros gives 0.99.
                    jObj.put("price", sd.getPriceAmountMicros() / 1000000.0d);
                    jObj.put("currencyCode", sd.getPriceCurrencyCode());
                }

                array.put(jObj);
            }

            Logger.info(_tag, "received product info: " + array.toString());

            return array;
        }

        Logger.error(_tag, "received product info: error - inventory is null");
        return null;
    }

    /**
     * Throws when billing is not ready or the product has no details. Otherwise it reports the
     * start to the event handler and AppsFlyer, then launches the one-time or the subscription
     * flow depending on the product type.
     */
    private void _purchaseProduct(final String productId, final OnPurchaseFinishedListener listener) throws Exception {
        Logger.info(_tag, "starting to purchase product: " + productId);

        if (!_isReady())
            throw new Exception("In App Billing not initialized");

        // Single-element list that keeps the requested id for the failure branch, where info may
        // be null.
        final List<String> productIdContainer = new ArrayList<String>();
        productIdContainer.add(productId);

        // Served from the cache when present, otherwise fetched by a blocking query through
        // _getInventory.
        final SkuDetails productInfo = _getProductDetails(productId);
        if (productInfo == null)
            throw new Exception("The product " + productId + " does not exist");

        final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedCallback = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // A result reported as a success but carrying no Purchase is handled as a failure
                // here too.
                if (!result.isSuccess() || info == null) {
                    Logger.info(_tag, "purchase status: failed (code=" + result.getResponse()
                            + ", description=" + result.getMessage() + (info == null ? ", info=null" : "") + ")");

                    String productId = new String(productIdContainer.get(0));

                    if (_eventHandler != null)
                        _eventHandler.onPurchaseFailed(productId, productInfo != null ? productInfo.getPriceAmountMicros() / 1000000.0d : 0,
                                productInfo != null ? productInfo.getPriceCurrencyCode() : "", result.getResponse());
                } else {
                    Logger.info(_tag, "purchase status: succeeded");

                    _purchasesChanged = true;

                    if (_eventHandler != null)
                        _eventHandler.onPurchaseSucceeded(info.getSku(), productInfo != null ? productInfo.getPriceAmountMicros() / 1000000.0d : 0,
                                productInfo != null ? productInfo.getPriceCurrencyCode() : "");

                    // Clearing the id sets makes later lookups query the store again instead of
                    // serving pre-purchase data, and the refresh repopulates the cache.
                    synchronized (_mutex) {
                        _inventoryCache.clear();
                    }

                    _refreshInventory();
                }

                // success comes from result.isSuccess, so a success with null info reaches the
                // listener as success with an empty token.
                if (listener != null) {
                    IapResult r = new IapResult();
                    r.success = result.isSuccess();
                    r.token = info != null ? info.getToken() : "";
                    r.errorCode = result.getResponse();
                    r.message = result.getMessage();

                    listener.onPurchaseFinished(r);
                }
            }
        };

        // Call event handler
        if (_eventHandler != null)
            _eventHandler.onPurchaseStarted(productId, productInfo != null ? productInfo.getPriceAmountMicros() / 1000000.0d : 0,
                    productInfo != null ? productInfo.getPriceCurrencyCode() : "");

        // Track AF event
        AppsFlyer.trackInitiatedCheckout(productId, productInfo != null ? productInfo.getPriceAmountMicros() / 1000000.0d : 0,
                productInfo != null ? productInfo.getPriceCurrencyCode() : "");

        // Start purchase flow
        Activity a = Util.getMainActivity();

        // Only the exact type "inapp" uses the one-time purchase flow; every other type goes to
        // the subscription flow.
        if (productInfo.getType().equals("inapp"))
            _iabHelper.launchPurchaseFlow(a, productId, InAppPurchase.RC_REQUEST,
                    purchaseFinishedCallback, "");
        else
            _iabHelper.launchSubscriptionPurchaseFlow(a, productId, InAppPurchase.RC_REQUEST,
                    purchaseFinishedCallback, "");
    }

    /**
     * Queries all owned purchases asynchronously. On success it merges them into the cache, fires
     * one restored event per purchase and then restore-completed; on failure it fires
     * restore-failed with the helper's response code. Not-ready and already-running queries fire
     * restore-failed with two fixed codes.
     */
    private void _refreshInventory() {
        Logger.info(_tag, "start to refresh inventory");

        if (!_isReady()) {
            Logger.error(_tag, "inventory refresh aborted because IAP has not been initialized yet");

            if (_eventHandler != null)
                _eventHandler.onPurchaseRestoreFailed(268435456);
        } else {
            try {
                IabHelper.QueryInventoryFinishedListener inventoryListener
                        = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        double price;
                        String currency;

                        if (result.isSuccess()) {
                            synchronized (_mutex) {
                                // Null ids makes merge take in every owned id from the answer
                                // along with every already-cached id.
                                _inventoryCache.merge(inventory, null);
                            }

                            List<Purchase> pList = inventory.getAllPurchases();

                            for (int i = 0; i < pList.size(); i++) {
                                String productId = pList.get(i).getSku();
                                // May run a blocking store query from inside this listener when
                                // the product's details are not cached.
                                SkuDetails sku = _getProductDetails(productId);

                                price = sku != null ? sku.getPriceAmountMicros() / 1000000.0d : 0;
                                currency = sku != null ? sku.getPriceCurrencyCode() : "";

                                if (_eventHandler != null)
                                    _eventHandler.onPurchaseProductRestored(productId, price, currency, pList.get(i).getToken());

                                Logger.debug(_tag, "refreshing inventory: [" + productId + ", " + price + ", " + currency + "]");
                            }

                            Logger.info(_tag, "refresh inventory finished correctly");

                            if (_eventHandler != null)
                                _eventHandler.onPurchaseRestoreCompleted();
                        } else {
                            Logger.error(_tag, "error while refreshing the inventory (code=" + result.getResponse()
                                    + ", description=" + result.getMessage() + ")");

                            if (_eventHandler != null)
                                _eventHandler.onPurchaseRestoreFailed(result.getResponse());
                        }
                    }
                };

                _iabHelper.queryInventoryAsync(true, null, null, inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException ex) {
                Logger.error(_tag, ex);

                if (_eventHandler != null)
                    _eventHandler.onPurchaseRestoreFailed(268435457);
            }
        }
    }

    /**
     * Throws when billing is not ready. On a cache miss it queries the requested ids, then
     * re-queries the ones still lacking details, merging both answers; the result is always read
     * back from the cache.
     */
    private Inventory _getInventory(List<String> ids) throws Exception {
        if (!_isReady()) {
            Logger.error(_tag, "_getInventory error: In App Billing not initialized");
            throw new Exception("In App billing not initialized");
        }

        synchronized (_mutex) {
            int numCached = 0;
            // Counts cached ids and stops at the first miss. Example: for [A,B,C] with only A and
            // B cached, numCached is 2, not 3, so the store is queried.
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                if (_inventoryCache.hasPurchase(id) || _inventoryCache.hasDetails(id))
                    ++numCached;
                else
                    break;
            }

            // An empty id list gives 0 == 0 and returns an empty Inventory without any query.
            if (numCached == ids.size())
                return _inventoryCache.getInventory(ids);
        }

        Inventory inventory = _iabHelper.queryInventory(true, ids, null);
        synchronized (_mutex) {
            _inventoryCache.merge(inventory, ids);
        }

        // Ids whose details the first query did not return are queried again, passing them as the
        // third argument, and merged separately.
        List<String> missingDetails = new ArrayList<String>();
        for (String id : ids) {
            if (inventory.getSkuDetails(id) == null)
                missingDetails.add(id);
        }

        if (missingDetails.size() > 0) {
            inventory = _iabHelper.queryInventory(true, null, missingDetails);

            synchronized (_mutex) {
                _inventoryCache.merge(inventory, missingDetails);
            }
        }

        synchronized (_mutex) {
            return _inventoryCache.getInventory(ids);
        }
    }

    /**
     * Returns null when the lookup throws or when the product has no details.
     */
    private SkuDetails _getProductDetails(String id) {
        List<String> ids = new ArrayList<String>();
        ids.add(id);

        try {
            Inventory inventory = _getInventory(ids);
            if (inventory != null)
                return inventory.getSkuDetails(id);
        } catch (Exception ex) {
            Logger.error(_tag, ex);
        }

        return null;
    }

    /**
     * Goes through instance(), so unlike the other static entry points it creates the instance if
     * none exists.
     */
    private static String _getStoreCurrencyFromJNI() {
        return InAppPurchase.instance().getStoreCurrency();
    }

    /**
     * Does not create an instance; returns false when none has been constructed yet.
     */
    private static boolean _initializeFromJNI(String base64PublicKey) {
        if (_instance != null)
            return _instance.initialize(Util.getMainActivity(), base64PublicKey);
        return false;
    }

    /**
     * Stores the pair under the instance's lock. If billing is already ready it schedules a
     * refresh so the new callback receives the restored purchases; otherwise the setup callback
     * does it later.
     */
    private static void _setInAppPurchaseEventHandlerFromJNI(long callback, long callbackParam) {
        if (_instance != null) {
            synchronized (_instance._mutex) {
                _instance._callback = callback;
                _instance._callbackParam = callbackParam;
            }

            if (_instance._isReady())
                _refreshInventoryFromJNI();
        }
    }

    private static boolean _isReadyFromJNI() {
        if (_instance != null)
            return _instance._isReady();
        return false;
    }

    /**
     * kNoError only means a refresh was posted to the main looper; if billing is not ready by
     * then, the refresh reports restore-failed through the event handler.
     */
    private static int _refreshInventoryFromJNI() {
        if (_instance == null)
            return Types.ErrorCode.kUninitialized.toInt();

        if (_instance._inited) {
            Handler h = new Handler(Looper.getMainLooper());

            h.post(new Runnable() {
                @Override
                public void run() {
                    _instance._refreshInventory();
                }
            });

            return Types.ErrorCode.kNoError.toInt();
        }

        return Types.ErrorCode.kUninitialized.toInt();
    }

    /**
     * Takes a JSON array of id strings and returns {"products":[...],"error":""}. Any exception,
     * including parse errors or billing not ready, yields the fixed error object below.
     */
    private static String _getProductInformationFromJNI(String params) {
        try {
            JSONObject out = new JSONObject();
            JSONArray jsarray = new JSONArray(params);
            List<String> ids = new ArrayList<String>();

            for (int i = 0; i < jsarray.length(); i++)
                ids.add(jsarray.getString(i));

            out.put("products", _instance._getProductInformation(ids));
            out.put("error", "");

            return out.toString();
        } catch (Exception ex) {
            Logger.error(_tag, ex);
        }

        return "{\"error\":\"IAP error\"}";
    }

    /**
     * Looks up details first so an unknown product returns false before any event fires; the
     * purchase result is then forwarded to BradeRoSdkLib with the given handle pair.
     */
    private static boolean _purchaseProductFromJNI(final String productId, final long fCallback, final long fCallbackData) {
        if (_instance == null)
            return false;

        try {
            SkuDetails details = _instance._getProductDetails(productId);
            if (details == null)
                return false;

            _instance._purchaseProduct(productId, new OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(IapResult result) {
                    BradeRoSdkLib.InAppPurchasePurchasedProductCallback(fCallback, fCallbackData, result.success,
                            result.errorCode, result.message);
                }
            });

            return true;
        } catch (Exception ex) {
            Logger.error(_tag, ex);
        }

        return false;
    }

    private static int _resetPurchasesFromJNI() {
        if (_instance == null)
            return Types.ErrorCode.kUninitialized.toInt();

        // Reports kNoError even when resetPurchases does nothing because initialize was never
        // called.
        _instance.resetPurchases();
        return Types.ErrorCode.kNoError.toInt();
    }

    /**
     * Reads the flag without _mutex; it stays set until _resetPurchasesChangedFromJNI clears it.
     */
    private static boolean _purchasesChangedFromJNI() {
        if (_instance != null)
            return _instance._purchasesChanged;
        return false;
    }

    private static void _resetPurchasesChangedFromJNI() {
        if (_instance != null)
            _instance._purchasesChanged = false;
    }
}
