package com.example.ui

import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity

suspend fun MainViewModel.createCircle(
    name: String,
    description: String,
    emoji: String,
    colorHex: String,
    circleType: String,
    targetBudget: Double?,
    currencySymbol: String
) {
    // The first three characters of the untrimmed name, uppercased, plus a random 4-digit number,
    // e.g. "Trip" gives "TRI-4821". Nothing here checks that the code is unique.
    val randomCode = name.take(3).uppercase() + "-" + (1000..9999).random()
    val circleEmoji = if (emoji.isBlank()) "👥" else emoji
    val circle = CircleEntity(
        name = name.trim(),
        description = description.trim(),
        emoji = circleEmoji,
        colorHex = colorHex,
        circleType = circleType,
        circleCode = randomCode,
        targetBudget = targetBudget,
        currencySymbol = currencySymbol
    )
    // The generated id is needed before the owner row can reference the circle.
    val circleId = repository.insertCircle(circle)

    // Add yourself as the Owner
    val currentUserProfile = profileManager.userProfile
    val ownerName = if (currentUserProfile.name.isBlank()) "You" else currentUserProfile.name
    val ownerUsername = if (currentUserProfile.username.isBlank()) "me" else currentUserProfile.username
    // Falls back to mobile when email is blank. Mobile itself may also be blank.
    val ownerEmail = if (currentUserProfile.email.isBlank()) currentUserProfile.mobile else currentUserProfile.email

    // The owner's avatar takes the circle's color rather than a random one.
    val ownerMember = CircleMemberEntity(
        circleId = circleId,
        name = ownerName,
        username = ownerUsername,
        emailOrMobile = ownerEmail,
        role = "OWNER",
        avatarColor = colorHex,
        isCurrentUser = true
    )
    repository.insertCircleMember(ownerMember)

    // Select the new circle
    _selectedCircleId.value = circleId
    _userMessage.value = "Created Circle \"$name\""
    triggerAutoSync()
}
