package pl.garrofen.utils.mapper

/** Maps a backend model N to its UI model U. */
interface NetworkMapper<N, U> {
    fun mapFromNetwork(response: N): U
}
