/*
 * Empty base fragment that carries RxLifecycle support from RxFragment.
 */
package com.velvoza.driver.base

import com.trello.rxlifecycle2.components.support.RxFragment

open class BaseFragment : RxFragment() {
}
