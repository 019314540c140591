package com.cyledex.itube.service;

/**
 * Registered as DATA_ANALYTICS_SERVICE; no code calls a member of it yet.
 */
public class AnalyticsService {
}
