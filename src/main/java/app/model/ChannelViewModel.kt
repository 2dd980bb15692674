package app.model

import androidx.lifecycle.ViewModel

/** ViewModelFactory 为非主界面创建的空 ViewModel。 */
class ChannelViewModel : ViewModel()
