package com.peldetra.hexalitepa.api;

/**
 * Roles in OAuth2User.authorities, as the server names them.
 */
public enum RoleType {
    DRIVER,
    DISPATCHER,
    REPAIR_SHOP,
    MDD
}
