package com.dalvotix.client.myhome;

/**
 * Marks a list page of the profile and find screens (a user's dynamics, works or song lists) whose
 * content is refreshed by its host page. No caller goes through this type, so it declares no
 * methods; each page keeps its own refresh and zoom hooks.
 */
public interface DynamicRefreshListener {
}
