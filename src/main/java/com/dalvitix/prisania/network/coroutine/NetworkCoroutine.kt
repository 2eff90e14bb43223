/*
 * Each launch runs on the main dispatcher in a new scope with its own SupervisorJob, so there is
 * no state shared between launches. Both dispatchLaunch overloads forward to requestWithParams.
 * That function calls onStart synchronously before launching and sends uncaught exceptions from
 * the block to onError through a CoroutineExceptionHandler. It then calls onComplete with the
 * final cause, which is null on normal completion, non-null after failure or cancellation.
 */
package com.dalvitix.prisania.network.coroutine

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * 初始化协程作用域
 * SupervisorJob(),作为job的结构化的一员伞给别的任务提供了包裹它们的安全空间
 */
fun getNetworkJob(): CompletableJob = SupervisorJob()

/**
 * Every call builds a new scope and a new job. Callers of dispatchLaunch get back Unit, with no
 * handle for cancelling the work later.
 */
fun getNetworkCoroutineScope() = CoroutineScope(Dispatchers.Main + getNetworkJob())

/**
 * 请求方法处理，采用分发方式进行，只运行在主线程
 */
fun dispatchLaunch(block: suspend CoroutineScope.() -> Unit) = getNetworkCoroutineScope()
    .requestWithParams(block = block)

/**
 * 请求方法，只运行在主线程
 */
fun dispatchLaunch(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
    onStart: (() -> Unit)? = null,
    onComplete: ((cause: Throwable?) -> Unit)? = null,
    onError: ((err: Throwable) -> Unit)? = null,
    block: suspend CoroutineScope.() -> Unit
): Unit = getNetworkCoroutineScope().requestWithParams(start, coroutineContext, onStart, onComplete, onError, block)

/**
 * 协程启动封装
 */
fun CoroutineScope.requestWithParams(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
    onStart: (() -> Unit)? = null,
    onComplete: ((cause: Throwable?) -> Unit)? = null,
    onError: ((err: Throwable) -> Unit)? = null,
    block: suspend CoroutineScope.() -> Unit
) {
    // 开始请求回调
    onStart?.invoke()

    // 异常处理
    val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        onError?.invoke(exception)
    }

    // 添加异常处理
    this.launch(coroutineContext + exceptionHandler, start, block)
        // 添加协程结束回调
        .invokeOnCompletion { cause ->
            onComplete?.invoke(cause)
        }
}
