/*
 * The three states a Resource reports: loading, success or error.
 */
package app.module.core.ui.base

enum class ResourceState { LOADING, SUCCESS, ERROR }
