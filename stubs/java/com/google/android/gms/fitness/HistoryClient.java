/*
 * Stand-in for com.google.android.gms.fitness.HistoryClient of Google Play services (Google Fit;
 * no package registry serves it). insertData keeps the data sets of an account that has granted
 * write access to their data type, in memory for the running application; getStoredDataSets reads
 * them back (for tests: the real client reads through DataReadRequest, which no caller uses).
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HistoryClient {

    /** Per application: the inserted data sets by account e-mail, in insertion order. */
    private static final Map<Context, Map<String, List<DataSet>>> STORE = new WeakHashMap<>();

    private final Context appContext;
    private final GoogleSignInAccount account;

    HistoryClient(Context context, GoogleSignInAccount account) {
        this.appContext = context.getApplicationContext();
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (account == null) {
            return Tasks.forException(new IllegalStateException("SIGN_IN_REQUIRED: no Google account is signed in"));
        }
        // the current grants count, not those of the account object the client was made with
        GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(appContext);
        if (current == null || !current.getEmail().equals(account.getEmail())) {
            return Tasks.forException(new IllegalStateException("SIGN_IN_REQUIRED: " + account.getEmail() + " is not signed in"));
        }
        FitnessOptions needed = FitnessOptions.builder()
                .addDataType(dataSet.getDataType(), FitnessOptions.ACCESS_WRITE)
                .build();
        if (!GoogleSignIn.hasPermissions(current, needed)) {
            return Tasks.forException(new SecurityException("NEEDS_OAUTH_PERMISSIONS: " + needed.getImpliedScopes()));
        }
        synchronized (STORE) {
            Map<String, List<DataSet>> byAccount = STORE.get(appContext);
            if (byAccount == null) {
                byAccount = new HashMap<>();
                STORE.put(appContext, byAccount);
            }
            List<DataSet> sets = byAccount.get(account.getEmail());
            if (sets == null) {
                sets = new ArrayList<>();
                byAccount.put(account.getEmail(), sets);
            }
            sets.add(dataSet);
        }
        return Tasks.forResult(null);
    }

    /** The data sets inserted for this client's account, oldest first (empty without an account). */
    public List<DataSet> getStoredDataSets() {
        if (account == null) {
            return new ArrayList<>();
        }
        synchronized (STORE) {
            Map<String, List<DataSet>> byAccount = STORE.get(appContext);
            List<DataSet> sets = byAccount == null ? null : byAccount.get(account.getEmail());
            return sets == null ? new ArrayList<DataSet>() : new ArrayList<>(sets);
        }
    }
}
