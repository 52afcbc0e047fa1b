package com.telverel.mirrorop.presenter;

/**
 * Only the type of MOPGlobal.m_DBHelper; this build keeps no receiver database.
 */
public class DBHelper {
}
