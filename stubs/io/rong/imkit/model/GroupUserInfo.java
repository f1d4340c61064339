/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a member's profile within a group.
 */
package io.rong.imkit.model;

/**
 * A user's profile within one group (the app's provider answers none).
 */
public class GroupUserInfo {
}
