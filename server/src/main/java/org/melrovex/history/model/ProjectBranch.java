/*
 * Identifies a branch along with its project key, project name and branch name.
 */
package org.melrovex.history.model;

public record ProjectBranch(String branchId, String projectKey, String projectName, String branchName) {
}
