/*
 * Plugs the app's account type into the Android account framework for the sync adapter. Five
 * callbacks throw UnsupportedOperationException, while addAccount and confirmCredentials return
 * null.
 */
package com.elrovex.fling.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the app's account, which exists only so the sync adapter has an account to
 * run for (the user signs in on the sign screen). It supports no account operation.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    public AccountAuthenticator(Context context, GenericAccountService service) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Any request to edit this account type's properties ends in
        // UnsupportedOperationException, not a result.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Under the AbstractAccountAuthenticator contract, a null Bundle means the result comes
        // through response. response is not called here, so this method creates no account.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        // Returns null the same way, so no credential check takes place.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        // No auth token is handed out through the account framework, and asking for one throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }
}
