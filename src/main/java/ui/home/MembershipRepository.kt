/*
 * Wraps one user-status fetch in a one-shot flow that maps the user to a membership status, or
 * emits null when the fetch fails.
 */
package ui.home

import app.auth.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** 会员套餐：type 为会员等级 id */
data class MembershipPlan(val type: Int, val category: String?)

/** 会员状态：取自用户状态接口，非会员没有套餐 */
data class MembershipStatus(val isVip: Boolean, val expireAt: String?, val plan: MembershipPlan?)

/**
 * 会员状态来源：拉取一次用户状态；失败时发出 null。
 */
class MembershipRepository(private val authRepository: AuthRepository) {
    fun getStatus(): Flow<MembershipStatus?> = flow {
        val user = authRepository.fetchUserStatus(forceRefresh = false).getOrNull()
        // Only VIP users get a plan, built from levelId with no category.
        emit(user?.let { MembershipStatus(it.isVip, it.expireAt, if (it.isVip) MembershipPlan(it.levelId, null) else null) })
    }
}
