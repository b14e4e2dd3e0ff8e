package com.example.ui

import com.example.data.model.CircleMemberEntity

suspend fun MainViewModel.addMemberToCircle(circleId: Long, name: String, username: String, emailOrPhone: String, role: String) {
    // Avatar color is drawn at random from this fixed palette, so it is not tied to the member's
    // identity.
    val colors = listOf("#357A5F", "#5669AB", "#7A5898", "#C46747", "#32798F", "#94732D")
    val randomColor = colors.random()
    val member = CircleMemberEntity(
        circleId = circleId,
        name = name.trim(),
        username = username.trim().removePrefix("@"),
        emailOrMobile = emailOrPhone.trim(),
        role = role,
        avatarColor = randomColor,
        isCurrentUser = false
    )
    repository.insertCircleMember(member)
    // Uses the untrimmed name.
    _userMessage.value = "Added $name to Circle"
    triggerAutoSync()
}
