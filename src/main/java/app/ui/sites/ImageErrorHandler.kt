package app.ui.sites

/**
 * Error handler for image loading: marks the image as failed.
 */
class ImageErrorHandler(
    private val errorState: androidx.compose.runtime.MutableState<Boolean>
) : Function1<coil.compose.AsyncImagePainter.State.Error, Unit> {

    override fun invoke(state: coil.compose.AsyncImagePainter.State.Error) {
        // This only sets the flag, and nothing here resets it to false.
        errorState.value = true
    }
}
