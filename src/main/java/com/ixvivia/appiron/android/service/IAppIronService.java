package com.ixvivia.appiron.android.service;

/**
 * Interface of the bound AppIron service.
 */
public interface IAppIronService {
}
