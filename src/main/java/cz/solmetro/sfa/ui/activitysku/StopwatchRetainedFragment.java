package cz.solmetro.sfa.ui.activitysku;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.Stopwatch;
import cz.solmetro.sfa.entities.StoreCheckInputType;

import java.util.Date;
import java.util.UUID;

/**
 * Fragment, zodpovedný za spoustenie stopky pri otvorení obrazovky zoznamu naskladnenia tovaru skrytym spôsobom.
 */
public final class StopwatchRetainedFragment extends Fragment
{
    /**
     * Key pre argument, za ktorý je nastavené identifikátor activityStoreCheck-u
     */
    public static final String EXTRA_ACTIVITY_STORE_CHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.RetainedFragment.ActivityStoreCheckId";

    /**
     * Serializes the background start, the input-type update and the onDestroy finish, so finish
     * never reads a stopwatch half written by another thread.
     */
    private final Object lock = new Object();
    /**
     * Generated once per fragment instance; retaining the instance keeps the same id across
     * rotation, so all three methods address one stopwatch row.
     */
    private final UUID id = UUID.randomUUID();

    /**
     * Pri tvorení fragmentu sa nastaví, aby fragment pri rotácii nevytváral inštanciu odznovu ale aby zostal nezmenený.
     * Prebieha asynchronne načítanie z databázy activityStoreCheck-u pre dané ID. Poté sa postupne odfiltrovávajú prípady, kedy stopky nebudú spustene.
     * V prípade, že sa stopky spustia, nastavia sa základné parametre a likvidácia výnimiek táto častí kódu bezpečne.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without retention a rotation would create a new fragment with a new id and start a
        // second stopwatch.
        setRetainInstance(true);
        new Thread(() -> {
            synchronized (lock)
            {
                try
                {
                    // A missing argument or a null load result throws here and is only logged
                    // below, so no stopwatch is started.
                    ActivityStoreCheck activityStoreCheck = SfaApp.getInstance().getDao(ActivityStoreCheck.class).load((UUID) getArguments().getSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID));
                    // Only a STARTED activity gets a stopwatch; otherwise no row is saved and
                    // later loads by id return null.
                    if(activityStoreCheck.getActivity().getState() != ActivityState.STARTED) return;
                    Stopwatch stopwatch = new Stopwatch();
                    stopwatch.setId(id);
                    stopwatch.setState(EntityState.Active);
                    stopwatch.setCreatedInActivityId(activityStoreCheck.getActivityId());
                    stopwatch.setOwnerType(activityStoreCheck.getServerType());
                    stopwatch.setOwnerId(activityStoreCheck.getId());
                    stopwatch.setKind("");
                    stopwatch.setStartDateTime(new Date());
                    stopwatch.setInputType(StoreCheckInputType.MANUAL);
                    stopwatch.save();
                }
                catch (Exception e)
                {
                    LogMessage.logException(e);
                }
            }
        }).start();

    }

    /**
     * Metóda slúži na ukončenie stopky po zavretí daného fragmentu.
     * Znova sa načíta {@code Stopwatch}, ak nie je null - nastaví sa koncový čas stopiek a jeho výsledný čas. Ak je null, nič nerobí.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs on the calling thread and waits on the lock, so if the start thread still holds it,
        // onDestroy blocks until the start row is saved.
        synchronized (lock) {
            try {
                Stopwatch stopwatch = SfaApp.getInstance().getDao(Stopwatch.class).load(id);
                if (stopwatch != null) {
                    stopwatch.setEndDateTime(new Date());
                    // Whole seconds, truncated: 2500 ms gives 2. toIntExact throws past
                    // Integer.MAX_VALUE seconds, which is caught and logged.
                    stopwatch.setDurationInSec(Math.toIntExact((stopwatch.getEndDateTime().getTime() - stopwatch.getStartDateTime().getTime()) / 1000));
                    stopwatch.save();
                }
            } catch (Exception e) {
                LogMessage.logException(e);
            }
        }
    }

    /**
     * Metóda zodpovedná za asynchronnú úpravu načítaného stopwatchu s daným ID a nastavení nového vstupného typu InputType daným ako parameter metódy.
     */
    public void updateInputType(StoreCheckInputType inputType) {
        // Loads by id, so calls before the start thread saves the row, or for a non-started
        // activity, change nothing.
        new Thread(() -> {
            synchronized (lock)
            {
                try
                {
                    Stopwatch stopwatch = SfaApp.getInstance().getDao(Stopwatch.class).load(id);
                    if(stopwatch != null)
                    {
                        stopwatch.setInputType(inputType);
                        stopwatch.save();
                    }
                }
                catch (Exception e)
                {
                    LogMessage.logException(e);
                }
            }
        }).start();
    }
}
