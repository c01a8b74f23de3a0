/*
 * Builds one light-only Material 3 theme from three top-level values: a color scheme, a type scale
 * set in the bundled Hind font, and a shape override. ReporterTheme hands all three to
 * MaterialTheme, so any content placed inside it reads them through MaterialTheme lookups.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.ralmevex.reporter.R

/**
 * Used as primary, with white text and icons on top of it.
 */
private val Brand = JsRed

/**
 * Roles not listed here keep Material's light defaults. No dark scheme exists, so system dark mode
 * leaves these colors unchanged. The secondary container pair reuses the primary container values.
 */
private val Colors = lightColorScheme(
    primary = Brand, onPrimary = Color.White,
    primaryContainer = Color(0xFFFFE3E0), onPrimaryContainer = Color(0xFF410002),
    secondary = Color(0xFF5B5B5B),
    secondaryContainer = Color(0xFFFFE3E0), onSecondaryContainer = Color(0xFF410002),
    background = Color(0xFFFAFAFA),
    surface = Color.White,
    surfaceVariant = Color(0xFFF3ECEB),
    outlineVariant = Color(0xFFE3D6D4),
    surfaceContainer = Color(0xFFFFF8F7), surfaceContainerHigh = Color(0xFFFFF0EE),
    surfaceContainerLow = Color.White,
)

/**
 * Each resource is bound to one weight, and the styles below request only these four weights.
 */
private val Hind = FontFamily(
    Font(R.font.hind_regular, weight = FontWeight.Normal),
    Font(R.font.hind_medium, weight = FontWeight.Medium),
    Font(R.font.hind_semibold, weight = FontWeight.SemiBold),
    Font(R.font.hind_bold, weight = FontWeight.Bold),
)

/**
 * Body styles set no weight, so they render with the Normal face. Label styles set no line height.
 * Roles not listed, such as the display styles, keep Material's defaults and are not set in Hind.
 */
private val Type = Typography(
    headlineMedium = TextStyle(fontFamily = Hind, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 38.sp),
    titleLarge = TextStyle(fontFamily = Hind, fontWeight = FontWeight.Bold, fontSize = 24.sp, lineHeight = 32.sp),
    titleMedium = TextStyle(fontFamily = Hind, fontWeight = FontWeight.SemiBold, fontSize = 19.sp, lineHeight = 27.sp),
    titleSmall = TextStyle(fontFamily = Hind, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, lineHeight = 22.sp),
    bodyLarge = TextStyle(fontFamily = Hind, fontSize = 18.sp, lineHeight = 28.sp),
    bodyMedium = TextStyle(fontFamily = Hind, fontSize = 16.sp, lineHeight = 24.sp),
    bodySmall = TextStyle(fontFamily = Hind, fontSize = 14.sp, lineHeight = 20.sp),
    labelLarge = TextStyle(fontFamily = Hind, fontWeight = FontWeight.Medium, fontSize = 17.sp),
    labelMedium = TextStyle(fontFamily = Hind, fontWeight = FontWeight.Medium, fontSize = 14.sp),
    labelSmall = TextStyle(fontFamily = Hind, fontWeight = FontWeight.Medium, fontSize = 12.sp),
)

@Composable
fun ReporterTheme(content: @Composable () -> Unit) {
    // Only the medium shape changes, to 12 dp corners; the small and large shapes keep their
    // defaults.
    MaterialTheme(
        colorScheme = Colors,
        typography = Type,
        shapes = Shapes(medium = RoundedCornerShape(12.dp)),
        content = content
    )
}
