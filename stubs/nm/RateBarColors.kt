// Stand-in for PremiumHelper's rate-bar colours: keeps the colour resource ids it is given.
package nm

class RateBarColors(
    val backgroundButtonColor: Int,
    val disabledBackgroundButtonColor: Int,
    val pressedBackgroundButtonColor: Int,
    val backgroundColor: Int,
    val textColor: Int,
    val buttonTextColor: Int
)
