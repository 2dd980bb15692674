package app.factory

import androidx.lifecycle.ViewModel

/** ViewModelFactory.TYPE_MAIN 创建的空 ViewModel。 */
class MainViewModel : ViewModel()
