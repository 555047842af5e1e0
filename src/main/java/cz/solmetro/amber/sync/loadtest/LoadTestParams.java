/*
 * Load-test settings stored as one pipe-separated preference string. The string constructor parses
 * that string, and getPreferenceString writes the same six fields back in the same order. reload
 * copies another instance's values in place, so code already holding this object sees the new
 * settings. Login names are split into a list lazily and cached.
 */
package cz.solmetro.amber.sync.loadtest;

import cz.solmetro.amber.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadTestParams implements Serializable {
    private static final long serialVersionUID = -6225703941177005209L;

    public int numberOfFullSync;
    public int numberOfIncrementalSync;
    public long interval;
    public long delayInMiliseconds;
    public int totalNumberOfSync;

    public String loginNames; //oddelovane novym radkem
    private List<String> loginNamesList=null;


    public LoadTestParams() {
        super();
        interval = 2000;
        numberOfFullSync = 1;
        numberOfIncrementalSync = 1;
        delayInMiliseconds = 1;
        totalNumberOfSync=0;
        loginNames = "";
    }

    /**
     * Sums the full and incremental concurrency slots. The totalNumberOfSync field is not used
     * here; the service uses it as the limit on handed-out ids.
     */
    public int getTotalNumberOfSync() {
        return numberOfFullSync+numberOfIncrementalSync;
    }

    public LoadTestParams(String preferenceString) {
        this();

        // An empty string keeps the defaults. Otherwise the first three fields must be present and
        // numeric or parsing throws. Fields four to six are optional, and an unparsable fifth
        // field leaves totalNumberOfSync at 0.
        if (preferenceString.isEmpty()) return;
        String[] a = preferenceString.split("\\|");
        numberOfFullSync = Integer.parseInt(a[0]);
        numberOfIncrementalSync = Integer.parseInt(a[1]);
        // Example: "2|3|500" gives 2 full and 3 incremental slots, a 500 ms delay and the default
        // interval of 2000.
        delayInMiliseconds = Integer.parseInt(a[2]);
        if (a.length>3)
            interval = Integer.parseInt(a[3]);
        if (a.length>4) {
            try {
                totalNumberOfSync = Integer.parseInt(a[4]);
            } catch (Exception e) {
            }
        }
        if (a.length>5) {
            loginNames = a[5];
        }
    }

    public List<String> getLoginNames() {
        if (loginNamesList==null) {
            // lazzy init
            loginNamesList = new ArrayList<String>();
            String[] logins = loginNames.split("\n");
            for (String s:logins) {
                if (!s.trim().isEmpty())
                    loginNamesList.add(s);
            }

            // With no non-blank line the list falls back to the current user's login, so the
            // returned list is never empty.
            if (loginNamesList.size()==0)
                loginNamesList.add(Application.getInstance().getAmberConfig().getCurrentUser().getLoginName());
        }
        return loginNamesList;
    }

    public String getPreferenceString() {
        return numberOfFullSync+"|"+numberOfIncrementalSync+"|"+delayInMiliseconds+"|"+interval+"|"+totalNumberOfSync+"|"+loginNames;
    }

    public void reload(LoadTestParams params) {
        this.numberOfFullSync = params.numberOfFullSync;
        this.numberOfIncrementalSync=params.numberOfIncrementalSync;
        this.delayInMiliseconds=params.delayInMiliseconds;
        this.interval = params.interval;

        this.totalNumberOfSync=params.totalNumberOfSync;

        loginNames=params.loginNames;
        // Clearing the cache makes the next getLoginNames call re-split the new names.
        loginNamesList=null;
    }
}
