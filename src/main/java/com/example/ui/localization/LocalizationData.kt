/*
 * Supplies the fixed catalogue of countries with their currencies and offered languages, and
 * resolves a country by name. The list order matters, because its first entry is the default both
 * for LocaleManager's initial selection and for findCountry when no name matches.
 */
package com.example.ui.localization

object LocalizationData {
    /**
     * This one shared instance is placed first in every country's language list, so resetting to
     * "en" in LocaleManager always lands on a language the selected country offers.
     */
    val ENGLISH = LanguageInfo("en", "English", "English")
    
    /**
     * Entries are not unique by dial code or currency: the United States and Canada share +1, and
     * Germany, France, Spain and Italy all use EUR, so neither field identifies a country.
     * Languages such as French or Spanish are separate LanguageInfo objects per country, but they
     * compare equal as data classes. For the United Arab Emirates the currency symbol is the same
     * text as the currency code.
     */
    val countries = listOf(
        CountryInfo(
            "IN", "India", "🇮🇳", "+91", "₹", "INR",
            listOf(
                ENGLISH,
                LanguageInfo("hi", "Hindi", "हिन्दी"),
                LanguageInfo("te", "Telugu", "తెలుగు"),
                LanguageInfo("ta", "Tamil", "தமிழ்"),
                LanguageInfo("bn", "Bengali", "বাংলা"),
                LanguageInfo("mr", "Marathi", "मराठी"),
                LanguageInfo("kn", "Kannada", "ಕನ್ನಡ")
            )
        ),
        CountryInfo(
            "US", "United States", "🇺🇸", "+1", "$", "USD",
            listOf(
                ENGLISH,
                LanguageInfo("es", "Spanish", "Español")
            )
        ),
        CountryInfo(
            "GB", "United Kingdom", "🇬🇧", "+44", "£", "GBP",
            listOf(
                ENGLISH
            )
        ),
        CountryInfo(
            "CA", "Canada", "🇨🇦", "+1", "CA$", "CAD",
            listOf(
                ENGLISH,
                LanguageInfo("fr", "French", "Français")
            )
        ),
        CountryInfo(
            "AU", "Australia", "🇦🇺", "+61", "A$", "AUD",
            listOf(
                ENGLISH
            )
        ),
        CountryInfo(
            "DE", "Germany", "🇩🇪", "+49", "€", "EUR",
            listOf(
                ENGLISH,
                LanguageInfo("de", "German", "Deutsch")
            )
        ),
        CountryInfo(
            "FR", "France", "🇫🇷", "+33", "€", "EUR",
            listOf(
                ENGLISH,
                LanguageInfo("fr", "French", "Français")
            )
        ),
        CountryInfo(
            "JP", "Japan", "🇯🇵", "+81", "¥", "JPY",
            listOf(
                ENGLISH,
                LanguageInfo("ja", "Japanese", "日本語")
            )
        ),
        CountryInfo(
            "AE", "United Arab Emirates", "🇦🇪", "+971", "AED", "AED",
            listOf(
                ENGLISH,
                LanguageInfo("ar", "Arabic", "العربية")
            )
        ),
        CountryInfo(
            "SG", "Singapore", "🇸🇬", "+65", "S$", "SGD",
            listOf(
                ENGLISH,
                LanguageInfo("zh", "Chinese", "中文"),
                LanguageInfo("ms", "Malay", "Bahasa Melayu"),
                LanguageInfo("ta", "Tamil", "தமிழ்")
            )
        ),
        CountryInfo(
            "BR", "Brazil", "🇧🇷", "+55", "R$", "BRL",
            listOf(
                ENGLISH,
                LanguageInfo("pt", "Portuguese", "Português")
            )
        ),
        CountryInfo(
            "ES", "Spain", "🇪🇸", "+34", "€", "EUR",
            listOf(
                ENGLISH,
                LanguageInfo("es", "Spanish", "Español")
            )
        ),
        CountryInfo(
            "ZA", "South Africa", "🇿🇦", "+27", "R", "ZAR",
            listOf(
                ENGLISH,
                LanguageInfo("zu", "Zulu", "isiZulu"),
                LanguageInfo("af", "Afrikaans", "Afrikaans")
            )
        ),
        CountryInfo(
            "MX", "Mexico", "🇲🇽", "+52", "MX$", "MXN",
            listOf(
                ENGLISH,
                LanguageInfo("es", "Spanish", "Español")
            )
        ),
        CountryInfo(
            "IT", "Italy", "🇮🇹", "+39", "€", "EUR",
            listOf(
                ENGLISH,
                LanguageInfo("it", "Italian", "Italiano")
            )
        )
    )
    
    /**
     * Matches on the full English display name, ignoring case, and returns the first hit in list
     * order. Example: "united kingdom" yields the GB entry, while "UK" or an empty string matches
     * nothing and falls back to India, so callers cannot tell a miss from a real match.
     */
    fun findCountry(name: String): CountryInfo {
        return countries.find { it.name.equals(name, ignoreCase = true) } ?: countries[0]
    }
}
