package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.persistance.ObjectSaveLoadHandler;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This service is responsible for loading configuration from the Rentavik
 * server and propagating its content to all registered recipients.
 *
 */
public class ServerConfigurationService {


    private static final String TAG = "ServerConfigurationService";

    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * An ThreadPool that is responsible for load server configuration in
     * background and apply it for all configurable recipients.
     */
    static ThreadPoolExecutor sConfigurator;

    static final Set RECIPIENTS = new HashSet();

    static final HashMap CONFIGURATION_DATA = new HashMap();

    static ObjectSaveLoadHandler sFileHandler;

    static String sTestConfiguration;

    static boolean sLoadConfig = true;

    /**
     * Private contructor to avoid instantiation of this class
     */
    private ServerConfigurationService() {
    }

    /**
     * Initialize Sever configuration service.
     *
     * @param context
     *            An Application context.
     * @param publisherId
     *            A publisher ID for request configuration from the server.
     */
    public static synchronized void initService(final Context context,
        final String publisherId) {
        // Order matters: the executor and file handler must exist before the load task is built,
        // since the task captures sFileHandler on creation.
        createExecutor();
        Utils.init(context);
        createFileHandler(context, publisherId);
        Runnable loadCfg = createLoadCfgRunnable(publisherId);
        // The single-thread executor runs tasks in order, so the config load runs before the
        // recipient tasks queued below.
        sConfigurator.execute(new InitialConfigurationRunnable(loadCfg));
        // schedule all known recipients
        Set cfgWrappers = getRecipientsSnapshot();
        for (Iterator it = cfgWrappers.iterator(); it.hasNext();) {
            ConfigurationTaskWrapper w = (ConfigurationTaskWrapper) it.next();
            enqueueConfiguration(w);
        }
    }

    static private void createFileHandler(final Context context,
        final String publisherId) {
        sFileHandler =
            new ObjectSaveLoadHandler(context, "server_cfg_"
                + publisherId);

    }

    static private Runnable createLoadCfgRunnable(final String publisherId) {
        return new Runnable() {
            // Captured when the task is built, so a later initService with another publisher does
            // not change where this load saves.
            final ObjectSaveLoadHandler fileHandler = sFileHandler;

            @Override
            public final void run() {
                try {
                    Thread thisThread = Thread.currentThread();
                    String jsonCfg = null;
                    if (sTestConfiguration == null) {
                        HttpClient httpClient = Utils.getClient();
                        HttpHost host =
                            UriConstants.toHttpHost(UriConstants.getInstance().getPrimaryHost());
                        String uriStr =
                            UriConstants.CONFIGURATION_URI + "?pub="
                                + publisherId + "&deviceId="
                                + Utils.getDeviceId();
                        HttpGet http = new HttpGet(uriStr);
                        // Checked before the network call so a task cancelled through shutdownNow
                        // does not send the request.
                        if (thisThread.isInterrupted()) {
                            LOG.logDebug(TAG, "Cancel configuration task");
                            return;
                        } else {
                            HttpResponse resp = httpClient.execute(host, http);
                            jsonCfg =
                                EntityUtils.toString(resp.getEntity());
                            LOG.logDebug(TAG, "Recieved configuration {0} from server.", jsonCfg);
                        }
                    } else {
                        jsonCfg = sTestConfiguration;
                        LOG.logDebug(TAG, "Test configuration {0} applied.", jsonCfg);
                    }
                    // Skips updating shared data when the task was interrupted during the
                    // download.
                    if (!thisThread.isInterrupted()) {
                            // restore configuration data into original
                            // configuration
                            // data object; a response that is no JSON leaves it as it was.
                            final Map fromJson = Utils.fromJson(jsonCfg);
                            CONFIGURATION_DATA.clear();
                            CONFIGURATION_DATA.putAll(fromJson);
                            fileHandler.save(CONFIGURATION_DATA);
                    }
                } catch (Exception e) {
                    // any exception is reported and the whole service keeps
                    // working.
                    LOG.logThrowable(TAG, e);
                }
            }
        };
    }

    /**
     * Lazy initialization of Configuration service
     */
    static synchronized private void createExecutor() {
        if (sConfigurator == null) {
            ThreadFactory confThreadFactory = new ThreadFactory() {
                @Override
                public final Thread newThread(Runnable run) {
                    Thread thread = new Thread(run);
                    // low priority thread
                    Utils.lowerThreadPriority(thread);
                    // name of the thread
                    thread.setName("Configurator's thread");
                    return thread;
                }
            };
            // One thread keeps configuration tasks in submission order and never runs two at once.
            sConfigurator =
                (ThreadPoolExecutor) Executors.newFixedThreadPool(1,
                    confThreadFactory);
            sConfigurator.setKeepAliveTime(300, TimeUnit.SECONDS);
        }
    }

    /**
     * This method will add a new recipient for configuration. The values that
     * been configured for recipient is depends on the server configuration
     * values and cannot be injected on the client.
     *
     * @param recipient
     *            A {@link IServerConfigurable} recipient to configure.
     */
    public static synchronized void addRecipient(IServerConfigurable recipient) {
        if (recipient != null) {
            ConfigurationTaskWrapper w = new ConfigurationTaskWrapper(recipient);
            LOG.logDebug(TAG, "Adding new recipient {0}", recipient);
            // A duplicate, found through the wrapper's equals, is not added again but is still
            // queued for configuration.
            if (!RECIPIENTS.add(w)) {
                LOG.logDebug(TAG, "This {0} recipient has already been added.", recipient);
            }
            // Does nothing until initService has created the executor; those recipients are queued
            // during initService.
            enqueueConfiguration(w);
        }
    }

    /**
     * Returns a copy so callers can iterate while the set is being changed.
     */
    static synchronized Set getRecipientsSnapshot() {
        return new HashSet(RECIPIENTS);
    }

    /**
     * Initiate remove of a recipient from this service. This operation will
     * also try to cancel configuration operation for this recipient.
     *
     * @param needRemove
     *            An {@link IServerConfigurable} object that place subscribing
     *            for service notification.
     */
    public static synchronized void removeRecipient(final IServerConfigurable needRemove) {
        if (needRemove != null) {
            if (sConfigurator != null) {
                ConfigurationTaskWrapper w = getWrapperByRecepient(needRemove);
                if (w != null) {
                    LOG.logDebug(TAG, "Removing recipient {0}", needRemove);
                    RECIPIENTS.remove(w);
                    if (w.isScheduledInExecutor()) {
                        BlockingQueue<Runnable> queue =
                            sConfigurator.getQueue();
                        // Cancelling the future, with interruption, keeps a queued task from
                        // applying configuration; run also checks isCancelled itself.
                        w.getRunningTask().cancel(true);
                        LOG.logDebug(TAG, "Working queue size {0}", queue.size());
                    }
                }
            }
        }
    }

    /**
     * An exception from one recipient is logged and does not stop the others.
     */
    static void safeApplyConfiguration(IServerConfigurable recipient) {
        if (recipient != null) {
            try {
                LOG.logInfo(TAG, "Running configuration for {0}", recipient);
                recipient.configure(CONFIGURATION_DATA);
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
            }
        }
    }

    static private void enqueueConfiguration(ConfigurationTaskWrapper w) {
        if (sConfigurator != null && !sConfigurator.isShutdown()) {
            // The Future is set right after submit; a task that starts before this line sees null
            // and runs.
            Future f = sConfigurator.submit(w);
                w.setRunningTask(f);
            BlockingQueue<Runnable> queue = sConfigurator.getQueue();
            LOG.logDebug(TAG, "Working queue size {0}", queue.size());
        }
    }

    static private ConfigurationTaskWrapper getWrapperByRecepient(IServerConfigurable needRemove) {
        ConfigurationTaskWrapper result = null;
        final Set snapshot = getRecipientsSnapshot();
        for (Iterator it = snapshot.iterator(); it.hasNext();) {
            ConfigurationTaskWrapper w = (ConfigurationTaskWrapper) it.next();
            IServerConfigurable rec = w.getRecepient();
            // Recipients already garbage collected have a null referent and never match.
            if (rec != null && rec.equals(needRemove)) {
                result = w;
                break;
            }
        }
        return result;
    }

    /**
     * This method is sending a shutdown command to configuration service. It
     * does not stop the service immediately, but schedules a task that shuts
     * it down and removes the recipients not marked as constant.
     */
    public static final synchronized void shutdown() {
        if (sConfigurator != null) {
            // Queued as a task so shutdown runs after the work already waiting on the single
            // thread. The task holds the class lock, so no other method sees the executor shut
            // down but not yet null, or the recipients while they are cleaned up.
            sConfigurator.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (ServerConfigurationService.class) {
                        if (!sConfigurator.isTerminating()) {
                            LOG.logDebug(TAG, "Shutting down configurator service");
                            sConfigurator.shutdownNow();
                            sConfigurator = null;
                            // The next initService restores the saved configuration first.
                            sLoadConfig = true;
                            // clean up recipient; constant ones stay, so initService configures
                            // them again. Removed through the iterator, which finds a GCed
                            // wrapper whose hash has changed.
                            for (Iterator it = RECIPIENTS.iterator(); it.hasNext();) {
                                ConfigurationTaskWrapper w =
                                    (ConfigurationTaskWrapper) it.next();
                                IServerConfigurable rec = w.getRecepient();
                                if (rec == null) {
                                    // remove all GCed recepients
                                    it.remove();
                                } else {
                                    // on shutdown we need to remove
                                    // recipients if they are not marked as
                                    // constant
                                    if (!rec.isConstantRecepient()) {
                                        it.remove();
                                    }
                                }
                            }
                        } else {
                            LOG.logDebug(TAG, "Configurator service was already shut down earlier");
                        }
                    }
                }
            });
        }

    }

    /**
     * This method is responsible to enable or disable generating a local
     * configuration instead of requesting a configuration on the Rentavik ad
     * server.
     *
     * @param configuration An configuration JSON String that will be placed for each new configuration instead of loading one from the Rentavik
     *  ad server.
     */
    static void enableTestConfiguration(String configuration) {
        ServerConfigurationService.sTestConfiguration = configuration;
    }

    /**
     * Holds recipients weakly so that registering does not keep them from being garbage collected.
     */
    static class ConfigurationTaskWrapper extends WeakReference implements IServerConfigurable, Runnable {

        private Future mRunningTask;

        ConfigurationTaskWrapper(IServerConfigurable configurable) {
            super(configurable);
        }

        @Override
        public void configure(Map paramsHolder) {
            IServerConfigurable configurable = (IServerConfigurable) get();
            if (configurable != null) {
                configurable.configure(paramsHolder);
            }
        }

        @Override
        public boolean isConstantRecepient() {
            IServerConfigurable configurable = (IServerConfigurable) get();
            return configurable != null ? configurable.isConstantRecepient() : false;
        }

        @Override
        public void run() {
            IServerConfigurable configurable = (IServerConfigurable) get();
            if (configurable != null) {
                // A null Future means the task is not yet recorded as scheduled, and it still
                // runs.
                boolean doRun = mRunningTask != null ? !mRunningTask.isCancelled() : true;
                if (doRun) {
                    ServerConfigurationService.safeApplyConfiguration(configurable);
                } else {
                    ServerConfigurationService.LOG.logDebug(ServerConfigurationService.TAG,
                            "Skipping config task for {0} due it was cancelled", configurable);
                }
            }
        }

        IServerConfigurable getRecepient() {
            return (IServerConfigurable) get();
        }

        @Override
        public String toString() {
            IServerConfigurable configurable = (IServerConfigurable) get();
            return configurable != null ? configurable.toString() : "no recipient";
        }

        Future getRunningTask() {
            return mRunningTask;
        }

        boolean isScheduledInExecutor() {
            return mRunningTask != null;
        }

        void setRunningTask(Future runningTask) {
            mRunningTask = runningTask;
        }

        @Override
        public int hashCode() {
            IServerConfigurable configurable = (IServerConfigurable) get();
            // Once the referent is collected the hash changes, so a collected wrapper may not be
            // found again in the set by lookup.
            return configurable != null ? configurable.hashCode() : super.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            IServerConfigurable configurable = (IServerConfigurable) get();
            // Assumes the other object is also a wrapper; anything else throws ClassCastException.
            // Two live referents compare by equals, otherwise by identity.
            IServerConfigurable that = ((ConfigurationTaskWrapper) o).getRecepient();
            if (configurable != null && that != null) {
                result = configurable.equals(that);
            } else {
                result = super.equals(o);
            }
            return result;
        }
    }
}
