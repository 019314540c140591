package com.ads.mediation.adapter;

import com.google.ads.mediation.MediationServerParameters;

/**
 * This class is used to typecast the server parameters with the
 * corresponding parameters set on the AdMob UI.
 */
public class PublisherServerParameters extends MediationServerParameters {

    /**
     * The field is filled from the server parameter named "pubid", so that key must match the one
     * configured for the network.
     */
    @Parameter(name = "pubid")
    public String pubId;
}
