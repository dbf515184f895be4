/*
 * Builds an explicit Intent aimed at the component package and activity named in
 * TspdNFCeConstants. Each setter changes the one Intent created in the constructor and returns the
 * builder, so calls chain. build hands back that same Intent, so setter calls made afterwards
 * still change it.
 */
package com.zalbetix.nfce.internal.utils.builders;

import android.content.Intent;
import android.net.Uri;

import com.zalbetix.nfce.internal.utils.constants.TspdNFCeConstants;

public class TspdIntentBuilder {
    private Intent intent;

    public TspdIntentBuilder(String action) {
        intent = new Intent(action);
        intent.setPackage(TspdNFCeConstants.PACKAGE_NAME);
    }

    public TspdIntentBuilder setClassName() {
        intent.setClassName(TspdNFCeConstants.PACKAGE_NAME, TspdNFCeConstants.CLASS_NAME);
        return this;
    }

    public TspdIntentBuilder setType(String type) {
        intent.setType(type);
        return this;
    }

    public TspdIntentBuilder setOperation(String operation) {
        intent.putExtra(TspdNFCeConstants.PARAM_OPERATION, operation);
        return this;
    }

    public TspdIntentBuilder setData(String data) {
        intent.putExtra(TspdNFCeConstants.PARAM_DATA, data);
        return this;
    }

    public TspdIntentBuilder setUri(Uri uri) {
        // The Uri goes in the platform's standard stream extra rather than a custom key.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
